/*
 * Lists the message IDs that TetraFlexPacket reads from the eighth byte of an information frame.
 * VOICE_DATA, with code 0x00, is also what TetraFlexPacket assigns to voice frames without reading
 * any ID byte.
 */
package com.dorlatro.protocol.damm.tetraflex;

public enum TetraFlexPacketType {

	VOICE_DATA(0x00),
	SYSTEM_STATUS(0x01),
	DUPLEX_CALL(0x10),
	DUPLEX_CALL_RELEASE(0x19),
	SIMPLEX_CALL(0x20),
	SIMPLEX_CALL_PTT(0x21),
	SIMPLEX_CALL_RELEASE(0x29),
	GROUP_CALL(0x30),
	GROUP_CALL_PTT_ACTIVE(0x31),
	GROUP_CALL_PTT_IDLE(0x32),
	GROUP_CALL_RELEASE(0x39),
	SDS_STATUS(0x40),
	SDS_TEXT(0x41)
	;

	private final int value;

	/**
	 * Exact-match lookup over the thirteen codes; values in the gaps between groups, such as 0x11
	 * to 0x18, throw IllegalArgumentException, which TetraFlexPacket reports as an invalid message
	 * ID.
	 */
	public static TetraFlexPacketType valueOf(int value) {
		TetraFlexPacketType result = null;

		if (value == 0x00)
		{
			result = VOICE_DATA;
		}
		else if (value == 0x01)
		{
			result = SYSTEM_STATUS;
		}
		else if (value == 0x10)
		{
			result = DUPLEX_CALL;
		}
		else if (value == 0x19)
		{
			result = DUPLEX_CALL_RELEASE;
		}
		else if (value == 0x20)
		{
			result = SIMPLEX_CALL;
		}
		else if (value == 0x21)
		{
			result = SIMPLEX_CALL_PTT;
		}
		else if (value == 0x29)
		{
			result = SIMPLEX_CALL_RELEASE;
		}
		else if (value == 0x30)
		{
			result = GROUP_CALL;
		}
		else if (value == 0x31)
		{
			result = GROUP_CALL_PTT_ACTIVE;
		}
		else if (value == 0x32)
		{
			result = GROUP_CALL_PTT_IDLE;
		}
		else if (value == 0x39)
		{
			result = GROUP_CALL_RELEASE;
		}
		else if (value == 0x40)
		{
			result = SDS_STATUS;
		}
		else if (value == 0x41)
		{
			result = SDS_TEXT;
		}
		else
		{
			throw new IllegalArgumentException("Invalid value: " + value);
		}

		return result;
	}

	private TetraFlexPacketType(int value) {
		this.value = value;
	}

	/**
	 * Returns the wire code, for example 0x21 for SIMPLEX_CALL_PTT; it is visible only within this
	 * package.
	 */
	int value()
	{
		return this.value;
	}
}
