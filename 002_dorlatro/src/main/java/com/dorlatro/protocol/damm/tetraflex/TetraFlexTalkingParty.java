/*
 * Maps the wire codes 0, 1 and 2 to NONE, A and B; valueOf(int) throws IllegalArgumentException
 * for any other code, and value() gives the code back inside the package.
 */
package com.dorlatro.protocol.damm.tetraflex;

public enum TetraFlexTalkingParty {
	NONE(0),
	A(1),
	B(2);
	
	private final int value;

	public static TetraFlexTalkingParty valueOf(int value) {
		TetraFlexTalkingParty ret = null;
		if (value == 0)				ret = NONE;
		else if (value == 1)	ret = A;
		else if (value == 2)	ret = B;
		else
			throw new IllegalArgumentException("Invalid value: " + value);
		return ret;
	}
	
	private TetraFlexTalkingParty(int value) { this.value = value; }
	int value() { return value; }
}
