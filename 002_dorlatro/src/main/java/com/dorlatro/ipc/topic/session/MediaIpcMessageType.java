package com.dorlatro.ipc.topic.session;

/**
 * Codes are written as a single byte; new values must fit 0 to 255 and be added to valueOf.
 */
public enum MediaIpcMessageType {
	// Data Streams
	DATA_STREAM_START(0x11),
	// Audio Streams
	AUDIO_STREAM_START(0x12),
	STREAM_END(0x19),
	// Data Stream Messages
	DATA_EVENT(0x21),
	// Audio Stream Messages
	AUDIO_SEGMENT(0x31),
	AUDIO_GAP(0x32);

	/**
	 * Unknown codes throw IllegalArgumentException rather than returning null.
	 */
	public static MediaIpcMessageType valueOf(int value) {
		MediaIpcMessageType e = null;

		// Data Streams
		if(value == DATA_STREAM_START.value()) {
			e = DATA_STREAM_START;
		// Audio Streams
		} else if(value == AUDIO_STREAM_START.value()) {
			e = AUDIO_STREAM_START;
		} else if(value == STREAM_END.value()) {
			e = STREAM_END;
		// Data Stream Messages
		} else if(value == DATA_EVENT.value()) {
			e = DATA_EVENT;
		// Audio Streams Messages
		} else if(value == AUDIO_SEGMENT.value()) {
			e = AUDIO_SEGMENT;
		} else if(value == AUDIO_GAP.value()) {
			e = AUDIO_GAP;
		} else {
			throw new IllegalArgumentException("Invalid value: " + value); 
		}
		
		return e;
	}

	private final int value;
	private MediaIpcMessageType(int value) { this.value = value; }
	int value() { return this.value; }
}
