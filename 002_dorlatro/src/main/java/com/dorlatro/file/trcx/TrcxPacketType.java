/*
 * Maps the trcx packet type codes to enum constants and back. Each constant stores its code.
 * valueOf(int) turns a raw code into its constant, and the package-private value() returns the
 * code.
 */
package com.dorlatro.file.trcx;

public enum TrcxPacketType {
	METADATA_STREAM_START(0x11),
	DATA_STREAM_START(0x12),
	AUDIO_STREAM_START(0x13),
	VIDEO_STREAM_START(0x14),
	ENCRYPTED_STREAM_START(0x15),
	STREAM_TBC(0x18),
	STREAM_END(0x19),
	METADATA_EVENT(0x21),
	DATA_EVENT(0x22),
	POSITION_MARK(0x23),
	AUDIO_SEGMENT(0x31),
	AUDIO_GAP(0x32),
	ENCRYPTED(0x9d),
	MISSING(0x9e),
	RESERVED(0x9f);

	private final int value;

	/**
	 * This overloads the implicit valueOf(String), which takes a constant name rather than a code.
	 * Any code not listed here, such as 0x16 or a negative number, throws
	 * IllegalArgumentException, so the method never returns null.
	 */
	public static TrcxPacketType valueOf(int value) {
		TrcxPacketType packetType = null;

		if (value == 0x11) {
			packetType = METADATA_STREAM_START;
		} else if (value == 0x12) {
			packetType = DATA_STREAM_START;
		} else if (value == 0x13) {
			packetType = AUDIO_STREAM_START;
		} else if (value == 0x14) {
			packetType = VIDEO_STREAM_START;
		} else if (value == 0x15) {
			packetType = ENCRYPTED_STREAM_START;
		} else if (value == 0x18) {
			packetType = STREAM_TBC;
		} else if (value == 0x19) {
			packetType = STREAM_END;
		} else if (value == 0x21) {
			packetType = METADATA_EVENT;
		} else if (value == 0x22) {
			packetType = DATA_EVENT;
		} else if (value == 0x23) {
			packetType = POSITION_MARK;
		} else if (value == 0x31) {
			packetType = AUDIO_SEGMENT;
		} else if (value == 0x32) {
			packetType = AUDIO_GAP;
		} else if (value == 0x9d) {
			packetType = ENCRYPTED;
		} else if (value == 0x9e) {
			packetType = MISSING;
		} else if (value == 0x9f) {
			packetType = RESERVED;
		} else {
			throw new IllegalArgumentException("Invalid value: " + value);
		}
		
		return packetType;
	}

	private TrcxPacketType(int v) {
		this.value = v;
	}

	/**
	 * Package-private, so only classes in this package can read the numeric code back.
	 */
	int value() {
		return this.value;
	}

}
