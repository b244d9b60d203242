/*
 * Decodes an 8-byte little-endian subscriber identity into a 16-bit MCC, a 16-bit MNC and a 32-bit
 * SSI.
 */
package com.dorlatro.protocol.damm.tetraflex;

import java.io.ByteArrayInputStream;

public class TetraFlexTsi {
	private int mcc;
	private int mnc;
	private int ssi;
	
	public TetraFlexTsi(byte[] buffer) throws TetraFlexException {
		if (buffer.length < 8) throw new TetraFlexException("Not enough bytes in buffer - is it a TetraFlex TSI?");
		
		ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
		bais.reset();
		
		// The low byte comes first: bytes 0x2A 0x01 give 42 + 256 = 298.
		this.mcc = bais.read() + (bais.read() << 8);
		this.mnc = bais.read() + (bais.read() << 8);
		// The top byte is shifted by 24 into an int, so bytes 01 00 00 80 give -2147483647 rather
		// than a positive value.
		this.ssi = bais.read() + (bais.read() << 8) + (bais.read() << 16) + (bais.read() << 24);
	}
	
	public int getMcc() {
		return mcc;
	}
	
	public int getMnc() {
		return mnc;
	}
	
	public int getSsi() {
		return ssi;
	}
}
