/*
 * Parses a text message payload: the same two party blocks as the status message, each made of an
 * 8-byte TSI, a 16-byte number and a 64-byte description, followed by a 512-byte text field. The
 * 688-byte minimum equals the sum of these widths, so every field read gets its full width.
 */
package com.dorlatro.protocol.damm.tetraflex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class TetraFlexSdsTextPacket {

	private TetraFlexTsi aTsi;
	private TetraFlexNumber aNumber;
	private String aDescription;
	private TetraFlexTsi bTsi;
	private TetraFlexNumber bNumber;
	private String bDescription;
	private String text;

	public TetraFlexSdsTextPacket(byte[] rawBytes) throws TetraFlexException {
		if (rawBytes.length < 688)
		{
			throw new TetraFlexException("Not enough bytes in buffer - is it a TetraFlex SDS Text message?");
		}

		ByteArrayInputStream byteStream = new ByteArrayInputStream(rawBytes);
		byteStream.reset();

       	byte[] buffer = new byte[8];

        try {
			byteStream.read(buffer);
		} catch (IOException e) {
			throw new TetraFlexException("Cannot parse A-TSI", e);
		}

        // A new array is allocated for each field, so an object built from an earlier buffer never
        // sees that buffer overwritten by a later read.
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

       	// The text starts at offset 176; trim() drops the zero padding of shorter messages along
       	// with any leading or trailing spaces.
       	buffer = new byte[512];

        try {
			byteStream.read(buffer);
		} catch (IOException e) {
			throw new TetraFlexException("Cannot parse Text DAta", e);
		}

        text = new String(buffer, StandardCharsets.UTF_8).trim();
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

	public String getText() {
		return text;
	}

}
