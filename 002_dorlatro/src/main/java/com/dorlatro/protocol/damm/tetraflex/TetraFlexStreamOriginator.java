/*
 * Maps the codes 0x0, 0x1 and 0x2 to three constants, and back through value().
 */
package com.dorlatro.protocol.damm.tetraflex;

public enum TetraFlexStreamOriginator {

	GROUP(0x0),
	A_SUBSCRIBER(0x1),
	B_SUBSCRIBER(0x2);

	private final int value;

	/**
	 * Any code outside 0 to 2 throws an unchecked IllegalArgumentException, not a
	 * TetraFlexException.
	 */
	public static TetraFlexStreamOriginator valueOf(int value) {
		TetraFlexStreamOriginator result = null;

		if (value == 0x0)
		{
			result = GROUP;
		}
		else if (value == 0x1)
		{
			result = A_SUBSCRIBER;
		}
		else if (value == 0x2)
		{
			result = B_SUBSCRIBER;
		}
		else
		{
			throw new IllegalArgumentException("Invalid value: " + value);
		}

		return result;
	}

	private TetraFlexStreamOriginator(int value) {
		this.value = value;
	}

	int value()
	{
		return this.value;
	}
}
