/*
 * Decodes a fixed-layout status payload into a log server number, a timeout value, a software
 * version string and a log server description. The constructor reads the fields in wire order from
 * a ByteArrayInputStream and stores them, and the getters only return what it stored. The quality
 * monitor byte, the five remainder bytes and the four raw version bytes are read only to move past
 * them.
 */
package com.dorlatro.protocol.damm.tetraflex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class TetraFlexSystemStatusPacket {
	private int logServerNumber;
	private String logServerDescription;
	private String softwareVersion;
	private int timeOut;
	
	public TetraFlexSystemStatusPacket(byte[] buffer) throws TetraFlexException {
		// The layout adds up to 1+1+1+5+4+20+64 = 96 bytes, so a shorter buffer is rejected before
		// anything is read.
		if (buffer.length < 96) throw new TetraFlexException("Not enough bytes in buffer - is it a TetraFlex Status message??");
		
		ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
		bais.reset();
		
		/*
		 typedef PACK( struct {

		 uint8 iLogServerNumber;
		 uint8 iTimeOutTime;
		 uint8 iQualityMonitor;
		 uint8 iRemainder[5];

		 TUint8 iSoftwareVersion[4];
		 TUint8 iSoftwareVersionString[20];			//  20 chars NULL Asciiz
		 TUint8 iLogServerDescription[64];			//  64 chars NULL Asciiz
		 }) TStatusPdu;
		*/
		
		this.logServerNumber = bais.read();
		this.timeOut = bais.read();
		bais.read();			// Quality Monitor
		bais.read();			// Remainder
		bais.read();
		bais.read();
		bais.read();
		bais.read();
		
		// These four raw version bytes are read into a scratch array and then dropped; only the
		// 20-byte string form that follows is kept.
		byte[] bArr = new byte[4];
		try {
			bais.read(bArr);
		} catch (IOException e) {
			throw new TetraFlexException("Cannot parse Software Version", e);
		}
		
		bArr = new byte[20];
		try {
			bais.read(bArr);
		} catch (IOException e) {
			throw new TetraFlexException("Cannot parse Software Version String", e);
		}
		// trim removes every leading and trailing char at or below a space, NUL included, so a
		// padded field such as "1.2" followed by 17 zero bytes becomes "1.2".
		this.softwareVersion = new String(bArr, StandardCharsets.US_ASCII).trim();

		bArr = new byte[64];
		try {
			bais.read(bArr);
		} catch (IOException e) {
			throw new TetraFlexException("Cannot parse Log Server Description", e);
		}
		// Unlike the version field, the description is decoded as UTF-8 and then trimmed the same
		// way.
		this.logServerDescription = new String(bArr, StandardCharsets.UTF_8).trim();
		
	}
	
	public int getLogServerNumber() {
		return logServerNumber;
	}
	
	public String getLogServerDescription() {
		return logServerDescription;
	}
	
	public String getSoftwareVersion() {
		return softwareVersion;
	}
	
	public int getTimeOut() {
		return timeOut;
	}
}
