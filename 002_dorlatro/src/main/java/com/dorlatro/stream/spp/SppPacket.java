package com.dorlatro.stream.spp;

/**
 * Fields are kept as int, but the encoder writes only part of each: 4 bytes of seqNo, 2 of
 * recorderId and channelNumber, 1 of streamId.
 */
public class SppPacket {
	private SppPacketType type;
	private int seqNo;
	private int recorderId;
	private int channelNumber;
	private int streamId;

	/**
	 * Constructor.
	 */
	public SppPacket() {
		// The type field does not follow the subclass; a plain packet typed STREAM_CONTROL would
		// fail the encoder's cast to SppControlPacket.
		this(SppPacketType.STREAM_CONTROL, 0, 0, 0, 0);
	}

	/**
	 * Constructor.
	 * 
	 * @param type
	 *            the type of stream packet
	 * @param seqNo
	 *            the stream packet sequence number
	 * @param recorderId
	 *            the ID of the associated recorder
	 * @param channelNumber
	 *            the recorder channel number (i.e. 0, 1, etc.)
	 * @param streamId
	 *            the sequence number for the channel stream
	 */
	public SppPacket(SppPacketType type, int seqNo, int recorderId, int channelNumber, int streamId) {
		this.type = type;
		this.seqNo = seqNo;
		this.recorderId = recorderId;
		this.channelNumber = channelNumber;
		this.streamId = streamId;
	}

	/**
	 * Returns the stream packet type.
	 * 
	 * @return the stream type
	 */
	public SppPacketType getType() {
		return type;
	}

	/**
	 * Sets the stream packet type.
	 * 
	 * @param type
	 *            the stream type
	 */
	public void setType(SppPacketType type) {
		this.type = type;
	}

	/**
	 * Returns the stream packet sequence number.
	 * 
	 * @return the stream packet sequence number
	 */
	public int getSeqNo() {
		return seqNo;
	}

	/**
	 * Sets the stream packet sequence number.
	 * 
	 * @param seqNo
	 *            the stream packet sequence number
	 */
	public void setSeqNo(int seqNo) {
		this.seqNo = seqNo;
	}

	/**
	 * Returns the recorder ID.
	 * 
	 * @return the recorder ID
	 */
	public int getRecorderId() {
		return recorderId;
	}

	/**
	 * Sets the recorder ID.
	 * 
	 * @param recorderId
	 *            the recorder ID
	 */
	public void setRecorderId(int recorderId) {
		this.recorderId = recorderId;
	}

	/**
	 * Returns the recorder channel number.
	 * 
	 * @return the recorder channel number
	 */
	public int getChannelNumber() {
		return channelNumber;
	}

	/**
	 * Sets the recorder channel number.
	 * 
	 * @param channelNumber
	 *            the recorder channel number
	 */
	public void setChannelNumber(int channelNumber) {
		this.channelNumber = channelNumber;
	}

	/**
	 * Returns the channel stream ID.
	 * 
	 * @return the stream ID
	 */
	public int getStreamId() {
		return streamId;
	}

	/**
	 * Sets the stream ID.
	 * 
	 * @param streamId
	 *            the stream ID
	 */
	public void setStreamId(int streamId) {
		this.streamId = streamId;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "StreamPacket [type=" + type + ", seqNo=" + seqNo + ", recorderId=" + recorderId
				+ ", channelNumber=" + channelNumber + ", streamId=" + streamId + "]";
	}

}
