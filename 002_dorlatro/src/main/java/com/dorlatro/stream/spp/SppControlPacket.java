package com.dorlatro.stream.spp;

/**
 * Control packets carry a stream action and an optional codec name, and are always typed
 * STREAM_CONTROL.
 */
public class SppControlPacket extends SppPacket {
	private SppStreamActionType streamAction;
	private String codecName;

	/**
	 * Constructor.
	 */
	public SppControlPacket() {
		// Defaults to REMOVE with no codec, which encodes as a one-byte body holding only the
		// action.
		this(0, 0, 0, 0, SppStreamActionType.REMOVE, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param seqNo
	 *            the stream packet sequence number
	 * @param recorderId
	 *            the ID of the associated recorder
	 * @param channelNumber
	 *            the recorder channel number (i.e. 0, 1, etc.)
	 * @param streamId
	 *            the sequence number for the channel stream
	 * @param streamAction
	 *            the action to be performed on the stream
	 * @param codecName
	 *            the codec name for the stream
	 */
	public SppControlPacket(int seqNo, int recorderId, int channelNumber, int streamId,
			SppStreamActionType streamAction, String codecName) {
		super(SppPacketType.STREAM_CONTROL, seqNo, recorderId, channelNumber, streamId);
		this.streamAction = streamAction;
		// A null codec name is allowed; it is written with no codec bytes and read back as null.
		this.codecName = codecName;
	}

	/**
	 * Returns the action to performed on the stream.
	 * 
	 * @return the stream action
	 */
	public SppStreamActionType getStreamAction() {
		return streamAction;
	}

	/**
	 * Sets the action to be performed on the stream.
	 * 
	 * @param streamAction
	 *            the stream action
	 */
	public void setStreamAction(SppStreamActionType streamAction) {
		this.streamAction = streamAction;
	}

	/**
	 * Returns the name of the codec associated with the stream.
	 * 
	 * @return the codec name
	 */
	public String getCodecName() {
		return codecName;
	}

	/**
	 * Sets the name of the codec associated with the stream.
	 * 
	 * @param codecName
	 *            the codec name
	 */
	public void setCodecName(String codecName) {
		this.codecName = codecName;
	}

}
