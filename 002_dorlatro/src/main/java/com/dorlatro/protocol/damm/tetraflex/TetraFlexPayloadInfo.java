/*
 * Maps seven numeric codes to payload kinds; valueOf and value() convert between them in both
 * directions.
 */
package com.dorlatro.protocol.damm.tetraflex;

public enum TetraFlexPayloadInfo {

	NO_PAYLOAD(0x0),
	TETRA_STCH_U(0x1),
	TETRA_TCH_S(0x2),
	TETRA_TCH_72(0x3),
	TETRA_TCH_48(0x4),
	TETRA_TCH_24(0x5),
	G_711_ALAW(0x7);

	private final int value;

	/**
	 * Code 0x6 has no constant, so it throws IllegalArgumentException, as does any code below 0 or
	 * above 0x7.
	 */
	public static TetraFlexPayloadInfo valueOf(int value) {
		TetraFlexPayloadInfo result = null;

		if (value == 0x0)
		{
			result = NO_PAYLOAD;
		}
		else if (value == 0x1)
		{
			result = TETRA_STCH_U;
		}
		else if (value == 0x2)
		{
			result = TETRA_TCH_S;
		}
		else if (value == 0x3)
		{
			result = TETRA_TCH_72;
		}
		else if (value == 0x4)
		{
			result = TETRA_TCH_48;
		}
		else if (value == 0x5)
		{
			result = TETRA_TCH_24;
		}
		else if (value == 0x7)
		{
			result = G_711_ALAW;
		}
		else
		{
			throw new IllegalArgumentException("Invalid value: " + value);
		}

		return result;
	}

	private TetraFlexPayloadInfo(int value) {
		this.value = value;
	}

	int value()
	{
		return this.value;
	}

}
