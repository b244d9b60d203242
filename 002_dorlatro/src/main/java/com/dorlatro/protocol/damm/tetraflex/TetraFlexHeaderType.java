/*
 * Maps a packet's first byte to one of two header kinds.
 */
package com.dorlatro.protocol.damm.tetraflex;

public enum TetraFlexHeaderType {

	INFORMATION(0x31), VOICE_DATA(0x32);

	private final int value;

	/**
	 * Codes other than 0x31 and 0x32 throw IllegalArgumentException, which TetraFlexPacket turns
	 * into a TetraFlexException.
	 */
	public static TetraFlexHeaderType valueOf(int value) {
		TetraFlexHeaderType result = null;

		if (value == 0x31)
		{
			result = INFORMATION;
		}
		else if (value == 0x32)
		{
			result = VOICE_DATA;
		}
		else
		{
			throw new IllegalArgumentException("Invalid value: " + value);
		}

		return result;
	}

	private TetraFlexHeaderType(int value) {
		this.value = value;
	}

	int value()
	{
		return this.value;
	}
}
