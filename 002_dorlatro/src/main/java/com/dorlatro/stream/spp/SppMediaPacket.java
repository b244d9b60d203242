package com.dorlatro.stream.spp;

/**
 * Media packets carry an 8-byte time stamp and the raw sample bytes, and are always typed
 * STREAM_MEDIA.
 */
public class SppMediaPacket extends SppPacket {
	private long timeStamp;
	private byte[] mediaSamples;

	/**
	 * Constructor.
	 */
	public SppMediaPacket() {
		// The samples array starts out null, so it must be set before encoding, since the encoder
		// reads its length.
		this(0, 0, 0, 0, 0, null);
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
	 * @param timeStamp
	 *            the time stamp for the media sequence contained in the packet
	 * @param mediaSamples
	 *            the media data
	 */
	public SppMediaPacket(int seqNo, int recorderId, int channelNumber, int streamId,
			long timeStamp, byte[] mediaSamples) {
		super(SppPacketType.STREAM_MEDIA, seqNo, recorderId, channelNumber, streamId);
		this.timeStamp = timeStamp;
		this.mediaSamples = mediaSamples;
	}

	/**
	 * Returns the time stamp associated with the media frame.
	 * 
	 * @return the time stamp
	 */
	public long getTimeStamp() {
		return timeStamp;
	}

	/**
	 * Sets the time stamp associated with the media frame.
	 * 
	 * @param timeStamp
	 *            the time stamp
	 */
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	/**
	 * Returns the actual media samples.
	 * 
	 * @return the media samples
	 */
	public byte[] getMediaSamples() {
		return mediaSamples;
	}

	/**
	 * Sets the actual media samples.
	 * 
	 * @param mediaSamples
	 *            the media samples
	 */
	public void setMediaSamples(byte[] mediaSamples) {
		this.mediaSamples = mediaSamples;
	}

}
