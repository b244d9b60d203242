/*
 * Parses a status message payload made of fixed-width fields. For each of two parties it reads an
 * 8-byte TSI, a 16-byte number and a 64-byte description, then a two-byte status code, two skipped
 * bytes and a 64-byte status description. All fields are read in this order from one stream, so
 * each field's offset is the sum of the widths before it.
 */
package com.dorlatro.protocol.damm.tetraflex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class TetraFlexSdsStatusPacket {

	private TetraFlexTsi aTsi;
	private TetraFlexNumber aNumber;
	private String aDescription;
	private TetraFlexTsi bTsi;
	private TetraFlexNumber bNumber;
	private String bDescription;
	private int status;
	private String statusDescription;

	public TetraFlexSdsStatusPacket(byte[] rawBytes) throws TetraFlexException {
		if (rawBytes.length < 243)
		{
			throw new TetraFlexException("Not enough bytes in buffer - is it a TetraFlex SDS Status message?");
		}

		ByteArrayInputStream byteStream = new ByteArrayInputStream(rawBytes);
		byteStream.reset();

       	// The A-party block occupies offsets 0 to 87 and the B-party block occupies offsets 88 to
       	// 175.
       	byte[] buffer = new byte[8];

        try {
			byteStream.read(buffer);
		} catch (IOException e) {
			throw new TetraFlexException("Cannot parse A-TSI", e);
		}

        aTsi = new TetraFlexTsi(buffer);

       	buffer = new byte[16];

        try {
			byteStream.read(buffer);
		} catch (IOException e) {
			throw new TetraFlexException("Cannot parse A-Number", e);
		}

        aNumber = new TetraFlexNumber(buffer);

       	buffer = new byte[64];

        try {
			byteStream.read(buffer);
		} catch (IOException e) {
			throw new TetraFlexException("Cannot parse A-Description", e);
		}

        // trim() removes every leading and trailing character at or below U+0020, NUL included, so
        // a zero-padded description comes back without its padding.
        aDescription = new String(buffer, StandardCharsets.UTF_8).trim();

       	buffer = new byte[8];

        try {
			byteStream.read(buffer);
		} catch (IOException e) {
			throw new TetraFlexException("Cannot parse B-TSI", e);
		}

        bTsi = new TetraFlexTsi(buffer);

       	buffer = new byte[16];

        try {
			byteStream.read(buffer);
		} catch (IOException e) {
			throw new TetraFlexException("Cannot parse B-Number", e);
		}

        bNumber = new TetraFlexNumber(buffer);

       	buffer = new byte[64];

        try {
			byteStream.read(buffer);
		} catch (IOException e) {
			throw new TetraFlexException("Cannot parse B-Description", e);
		}

        bDescription = new String(buffer, StandardCharsets.UTF_8).trim();

        // Little-endian 16-bit status at offsets 176 and 177: bytes 0x02 0x80 give 0x8002, which
        // is 32770.
        status = byteStream.read() + (byteStream.read() << 8);
        // Offsets 178 and 179 are read only to move the stream to the status description at offset
        // 180.
        byteStream.read();
        byteStream.read();

       	buffer = new byte[64];

        try {
			byteStream.read(buffer);
		} catch (IOException e) {
			throw new TetraFlexException("Cannot parse B-Description", e);
		}

        statusDescription = new String(buffer, StandardCharsets.UTF_8).trim();
	}

	public TetraFlexTsi getATsi() {
		return aTsi;
	}

	public TetraFlexNumber getANumber() {
		return aNumber;
	}

	public String getADescription() {
		return aDescription;
	}

	public TetraFlexTsi getBTsi() {
		return bTsi;
	}

	public TetraFlexNumber getBNumber() {
		return bNumber;
	}

	public String getBDescription() {
		return bDescription;
	}

	public int getStatus() {
		return status;
	}

	public String getStatusDescription() {
		return statusDescription;
	}

}
