/*
 * Maps the cause byte of a simplex call release message to one of four causes, and back through
 * value().
 */
package com.dorlatro.protocol.damm.tetraflex;

public enum TetraFlexReleaseCause {

	UNKNOWN(0x00),
	A_SUBSCRIBER(0x01),
	B_SUBSCRIBER(0x02),
	PTT_INACTIVITY(0xF1);

	private final int value;

	/**
	 * Only 0x00, 0x01, 0x02 and 0xF1 are accepted; TetraFlexSimplexCallReleasePacket reports any
	 * other byte as an invalid release cause.
	 */
	public static TetraFlexReleaseCause valueOf(int value) {
		TetraFlexReleaseCause result = null;

		if (value == 0x00)
		{
			result = UNKNOWN;
		}
		else if (value == 0x01)
		{
			result = A_SUBSCRIBER;
		}
		else if (value == 0x02)
		{
			result = B_SUBSCRIBER;
		}
		else if (value == 0xF1)
		{
			result = PTT_INACTIVITY;
		}
		else
		{
			throw new IllegalArgumentException("Invalid value: " + value);
		}

		return result;
	}

	private TetraFlexReleaseCause(int value) {
		this.value = value;
	}

	int value()
	{
		return this.value;
	}
}
