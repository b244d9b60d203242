/*
 * Decodes a phone number stored as a digit count byte followed by packed digits, two per byte with
 * the high nibble first, into a string of dialling characters.
 */
package com.dorlatro.protocol.damm.tetraflex;

import java.io.ByteArrayInputStream;

public class TetraFlexNumber {

	private String pstnNumber;

	/**
	 * Nibbles 0x0 to 0x9 become the characters '0' to '9', and 0xA to 0xF become '*', '#', '+',
	 * 'D', 'E' and 'F'.
	 */
	private char getDtmf(int val) throws TetraFlexException
	{
		char c = 0x30;

		if (val == 0x0) c = 0x30;
		else if (val == 0x1) c = 0x31;
		else if (val == 0x2) c = 0x32;
		else if (val == 0x3) c = 0x33;
		else if (val == 0x4) c = 0x34;
		else if (val == 0x5) c = 0x35;
		else if (val == 0x6) c = 0x36;
		else if (val == 0x7) c = 0x37;
		else if (val == 0x8) c = 0x38;
		else if (val == 0x9) c = 0x39;
		else if (val == 0xA) c = 0x2A;
		else if (val == 0xB) c = 0x23;
		else if (val == 0xC) c = 0x2B;
		else if (val == 0xD) c = 0x44;
		else if (val == 0xE) c = 0x45;
		else if (val == 0xF) c = 0x46;

		return c;
	}

	public TetraFlexNumber(byte[] rawBytes) throws TetraFlexException
	{
		// Sixteen bytes hold the count byte plus fifteen packed bytes, which is enough for the
		// 30-digit maximum checked below.
		if (rawBytes.length < 16)
		{
			throw new TetraFlexException("Not enough bytes in buffer - is it a TetraFlex PSTN number?");
		}

		ByteArrayInputStream byteStream = new ByteArrayInputStream(rawBytes);
		byteStream.reset();

		int digitCnt = byteStream.read();

		if ((digitCnt < 0x0) || (digitCnt > 30))
		{
			throw new TetraFlexException("Invalid PSTN digit count: " + digitCnt);
		}

		StringBuffer sb = new StringBuffer();

		// Each byte yields up to two digits; with an odd count the loop stops after the high
		// nibble of the last byte, so count 3 with bytes 0x12 0x30 gives "123".
		while (sb.length() < digitCnt)
		{
			int val = byteStream.read();

			sb.append(getDtmf((val & 0xF0) >> 4));

			if (sb.length() >= digitCnt)
			{
				break;
			}

			sb.append(getDtmf(val & 0x0F));
		}

		pstnNumber = sb.toString();
	}

	public String getPstnNumber() {
		return pstnNumber;
	}

}
