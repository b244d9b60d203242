/*
 * Parses the common frame header: a header-type byte, three fixed identifier bytes, then either a
 * sequence number, a version and a message ID for information frames, or just a version for voice
 * frames. The bytes that follow are kept unparsed as the payload, and the header fields are
 * exposed through the getters.
 */
package com.dorlatro.protocol.damm.tetraflex;

import java.io.ByteArrayInputStream;

public class TetraFlexPacket {

	/**
	 * Expected values of the second to fourth bytes of every frame.
	 */
	public static final byte HEADER_1 = (byte)0x47;
	public static final byte HEADER_2 = (byte)0x4f;
	public static final byte HEADER_3 = (byte)0x4c;
	/**
	 * Protocol version that both header kinds must carry.
	 */
	public static final byte VERSION = 2;

	private TetraFlexHeaderType headerType;
	private TetraFlexPacketType packetType;
	private int seqNo;
	private byte[] payloadBytes;

	public TetraFlexPacket(byte[] rawBytes) throws TetraFlexException {
		// Four bytes cover only the type and identifier bytes; if a frame ends early, read()
		// returns -1 and the version check below rejects it.
		if (rawBytes.length < 4)
		{
			throw new TetraFlexException("Not enough bytes in buffer - is it a TetraFlex packet?");
		}

		ByteArrayInputStream byteStream = new ByteArrayInputStream(rawBytes);
		byteStream.reset();

		int val = byteStream.read();

		try {
			headerType = TetraFlexHeaderType.valueOf(val);
		}
		catch (IllegalArgumentException e)
		{
			throw new TetraFlexException("Invalid protocol ID byte 1: " + val);
		}

		val = byteStream.read();

		if (val != HEADER_1)
		{
			throw new TetraFlexException("Invalid protocol ID byte 2: " + val);
		}

		val = byteStream.read();

		if (val != HEADER_2)
		{
			throw new TetraFlexException("Invalid protocol ID byte 3: " + val);
		}

		val = byteStream.read();

		if (val != HEADER_3)
		{
			throw new TetraFlexException("Invalid protocol ID byte 4: " + val);
		}

		switch (headerType)
		{
			case INFORMATION:

				// Little-endian 16-bit sequence number: bytes 0x34 0x12 give 0x1234, which is
				// 4660.
				seqNo = byteStream.read() + (byteStream.read() << 8);

				val = byteStream.read();

				if (val != VERSION)
				{
					throw new TetraFlexException("Invalid protocol version: " + val);
				}

				val = byteStream.read();

				try {
					packetType = TetraFlexPacketType.valueOf(val);
				}
				catch (IllegalArgumentException e)
				{
					throw new TetraFlexException("Invalid Message ID: " + val);
				}

				break;

			case VOICE_DATA:
				// Voice frames carry no sequence number, so -1 marks it as absent.
				seqNo = -1;

				val = byteStream.read();

				if (val != VERSION)
				{
					throw new TetraFlexException("Invalid protocol version: " + val);
				}

				packetType = TetraFlexPacketType.VOICE_DATA;

				break;
			default:
				break;
		}

		// The payload starts at offset 8 for information frames and at offset 5 for voice frames;
		// an empty remainder leaves a zero-length array rather than null.
		payloadBytes = new byte[byteStream.available()];

		if (payloadBytes.length > 0) {

			byteStream.read(payloadBytes, 0, byteStream.available());
		}
	}

	public TetraFlexHeaderType getHeaderType() {
		return headerType;
	}

	public TetraFlexPacketType getPacketType() {
		return packetType;
	}

	public int getSeqNo() {
		return seqNo;
	}

	public byte[] getPayloadBytes() {
		return payloadBytes;
	}

}
