package com.talnetix.base.audio.streaming;

/**
 * Starts, changes or ends a stream. The action is 1 (add a stream with the given codec), 2
 * (change the codec of a stream) or 3 (remove a stream).
 */
public class StreamControlPacket extends StreamPacket {

	public static final int ADD_STREAM = 1;
	public static final int CHANGE_STREAM = 2;
	public static final int REMOVE_STREAM = 3;

	private int streamAction;
	private String codeName;

	/**
	 * A packet that removes the stream.
	 */
	public StreamControlPacket(int channelId, int streamId) {
		this(channelId, streamId, REMOVE_STREAM, null);
	}

	/**
	 * A packet that adds a stream with the codec.
	 *
	 * @param codeName the codec name, e.g. "PCMA"
	 */
	public StreamControlPacket(int channelId, int streamId, String codeName) {
		this(channelId, streamId, ADD_STREAM, codeName);
	}

	StreamControlPacket(int channelId, int streamId, int streamAction, String codeName) {
		super(CONTROL_PACKET, channelId, streamId);
		this.streamAction = streamAction;
		this.codeName = codeName;
	}

	public int getStreamAction() {
		return streamAction;
	}

	public void setStreamAction(int streamAction) {
		this.streamAction = streamAction;
	}

	/**
	 * @return the codec name, or null in a remove packet
	 */
	public String getCodeName() {
		return codeName;
	}
}
