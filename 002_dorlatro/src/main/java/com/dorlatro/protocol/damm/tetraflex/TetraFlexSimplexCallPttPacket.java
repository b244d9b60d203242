/*
 * Parses a PTT message payload: a little-endian 32-bit call ID, a talking-party byte checked
 * through TetraFlexTalkingParty, and a priority byte.
 */
package com.dorlatro.protocol.damm.tetraflex;

import java.io.ByteArrayInputStream;

public class TetraFlexSimplexCallPttPacket {

	private int callId;
	private TetraFlexTalkingParty talkingParty;
	private int pttPriority;

	public TetraFlexSimplexCallPttPacket(byte[] rawBytes) throws TetraFlexException {
		if (rawBytes.length < 8)
		{
			throw new TetraFlexException("Not enough bytes in buffer - is it a TetraFlex Simplex Call PTT message?");
		}

		ByteArrayInputStream byteStream = new ByteArrayInputStream(rawBytes);
		byteStream.reset();

		// Uses the same four-byte little-endian call ID layout as the set-up and release messages;
		// only offsets 0 to 5 are read, although eight bytes are required.
		callId = byteStream.read() + (byteStream.read() << 8) + (byteStream.read() << 16 ) + (byteStream.read() << 24);
        int val = byteStream.read();

        try {
        	talkingParty = TetraFlexTalkingParty.valueOf(val);
		}
		catch (IllegalArgumentException e)
		{
			throw new TetraFlexException("Invalid Talking Party: " + val);
		}

        pttPriority = byteStream.read();
	}

	public int getCallId() {
		return callId;
	}

	public TetraFlexTalkingParty getTalkingParty() {
		return talkingParty;
	}

	public int getPttPriority() {
		return pttPriority;
	}

}
