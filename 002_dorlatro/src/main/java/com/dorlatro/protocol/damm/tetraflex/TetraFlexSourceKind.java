/*
 * Maps four 16-bit codes, spaced 0x0800 apart, to kinds of source, and back through value().
 */
package com.dorlatro.protocol.damm.tetraflex;

public enum TetraFlexSourceKind {

	RADIO(0x0000),
	VOICE_GATEWAY(0x0800),
	APPLICATION_GATEWAY(0x1000),
	TERMINAL_GATEWAY(0x1800);

	private final int value;

	/**
	 * Matches whole values only, so a value with any other bits set, such as 0x0801, throws
	 * IllegalArgumentException.
	 */
	public static TetraFlexSourceKind valueOf(int value) {
		TetraFlexSourceKind result = null;

		if (value == 0x0000)
		{
			result = RADIO;
		}
		else if (value == 0x0800)
		{
			result = VOICE_GATEWAY;
		}
		else if (value == 0x1000)
		{
			result = APPLICATION_GATEWAY;
		}
		else if (value == 0x1800)
		{
			result = TERMINAL_GATEWAY;
		}
		else
		{
			throw new IllegalArgumentException("Invalid value: " + value);
		}

		return result;
	}

	private TetraFlexSourceKind(int value) {
		this.value = value;
	}

	int value()
	{
		return this.value;
	}
}
