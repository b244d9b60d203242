/*
 * Parses a simplex call set-up payload. An 8-byte fixed part holds the call ID, action, timeout
 * and PTT priority, followed by A-party and B-party blocks, each made of an 8-byte TSI, a 16-byte
 * number and a 64-byte description. The 184-byte minimum equals 8 plus twice 88, so every
 * fixed-width read is complete. The action byte is checked through TetraFlexCallAction, and a
 * rejected value becomes a TetraFlexException.
 */
package com.dorlatro.protocol.damm.tetraflex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class TetraFlexSimplexCallPacket {

	private int callId;
	private TetraFlexCallAction callAction;
	private int pttPriority;
	private int timeOut;
	private TetraFlexTsi aTsi;
	private TetraFlexNumber aNumber;
	private String aDescription;
	private TetraFlexTsi bTsi;
	private TetraFlexNumber bNumber;
	private String bDescription;

	public TetraFlexSimplexCallPacket(byte[] rawBytes) throws TetraFlexException {
		if (rawBytes.length < 184)
		{
			throw new TetraFlexException("Not enough bytes in buffer - is it a TetraFlex Simplex Call message?");
		}

		ByteArrayInputStream byteStream = new ByteArrayInputStream(rawBytes);
		byteStream.reset();

		// Little-endian 32-bit call ID: bytes 0x01 0x02 0x00 0x00 give 0x0201, which is 513, and a
		// fourth byte of 0x80 or more makes the int negative.
		callId = byteStream.read() + (byteStream.read() << 8) + (byteStream.read() << 16 ) + (byteStream.read() << 24);
        int val = byteStream.read();

        try {
        	callAction = TetraFlexCallAction.valueOf(val);
		}
		catch (IllegalArgumentException e)
		{
			throw new TetraFlexException("Invalid Action: " + val);
		}

        // The timeout comes at offset 5, before the priority at offset 6, which is the reverse of
        // the field declaration order.
        timeOut = byteStream.read();
        pttPriority = byteStream.read();

        // Offset 7 is skipped so that the party blocks start at offset 8.
        byteStream.read();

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
	}

	public int getCallId() {
		return callId;
	}

	public TetraFlexCallAction getCallAction() {
		return callAction;
	}

	public int getPttPriority() {
		return pttPriority;
	}

	public int getTimeOut() {
		return timeOut;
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

}
