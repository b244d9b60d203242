/*
 * Parses a simplex call release payload into its 32-bit call ID and its release cause.
 */
package com.dorlatro.protocol.damm.tetraflex;

import java.io.ByteArrayInputStream;

public class TetraFlexSimplexCallReleasePacket {

	private int callId;
	private TetraFlexReleaseCause releaseCause;

	public TetraFlexSimplexCallReleasePacket(byte[] rawBytes) throws TetraFlexException {
		if (rawBytes.length < 8)
		{
			throw new TetraFlexException("Not enough bytes in buffer - is it a TetraFlex Simplex Call release message?");
		}

		ByteArrayInputStream byteStream = new ByteArrayInputStream(rawBytes);
		byteStream.reset();

		// The call ID is read low byte first from offsets 0 to 3 and the cause from offset 4; an
		// unknown cause byte such as 0x03 raises TetraFlexException rather than
		// IllegalArgumentException.
		callId = byteStream.read() + (byteStream.read() << 8) + (byteStream.read() << 16 ) + (byteStream.read() << 24);
        int val = byteStream.read();

        try {
        	releaseCause = TetraFlexReleaseCause.valueOf(val);
		}
		catch (IllegalArgumentException e)
		{
			throw new TetraFlexException("Invalid Release Cause: " + val);
		}
	}

	public int getCallId() {
		return callId;
	}

	public TetraFlexReleaseCause getReleaseCause() {
		return releaseCause;
	}

}
