package com.talnetix.base.audio.streaming;

/**
 * Carries encoded media samples of a stream with their time stamp.
 */
public class StreamMediaPacket extends StreamPacket {

	private byte[] mediaSamples;
	private long time;

	public StreamMediaPacket(int channelId, int streamId, byte[] mediaSamples, long time) {
		super(MEDIA_PACKET, channelId, streamId);
		this.mediaSamples = mediaSamples;
		this.time = time;
	}

	public byte[] getMediaSamples() {
		return mediaSamples;
	}

	/**
	 * @return the time stamp of the samples
	 */
	public long getTime() {
		return time;
	}
}
