/*
 * Parses a fixed 28-byte location information extension into a source address, position, time,
 * speed and direction. It checks the extension ID, then the length field, then the element ID, and
 * throws OmniRtpException at the first mismatch. Every field is set once in the constructor and
 * only read afterwards. getNmeaSentence renders those fields as a $PTRVOMN sentence with an XOR
 * checksum.
 */
package com.dorlatro.protocol.omni.rtp;

import java.io.ByteArrayInputStream;

/**
 * OmniRtpLocationInfo - this class encapsulates Omnitronics'
 * RTP formatted Location Information headers.
 * 
 *
 */
public class OmniRtpLocationInfo {

	/**
	 * The buffer size must match exactly; a shorter or longer buffer is refused before any byte is
	 * read.
	 */
	private static final int PACKET_LEN = 28;
	private static final int LENGTH = 6;
	
	private OmniRtpAddress sourceId;
	private float latitude;
	private float longitude;
	private boolean fixValid;
	private int time;
	private int speed;
	private boolean speedValid;
	private int direction;
	private boolean directionValid;
	
	/**
	 * Default constructor.
	 * 
	 * @param rawBytes
	 * @throws OmniRtpException 
	 */
	public OmniRtpLocationInfo(byte[] rawBytes) throws OmniRtpException {

		if (rawBytes.length != PACKET_LEN) {
			throw new OmniRtpException("Not enough bytes in buffer - is it an Omnitronics RTP extension?");
		}
		
		ByteArrayInputStream byteStream = new ByteArrayInputStream(rawBytes);
		byteStream.reset();
		int id = (byteStream.read() << 8) + byteStream.read();
		if (id != OmniRtpExtension.EXTENSION_ID) {
			throw new OmniRtpException("Unknown extension ID in packet - is it an Omnitronics RTP extension?");
		}

		int length = (byteStream.read() << 8) + byteStream.read();
		// The 16-bit length field in bytes 2 and 3 must equal 6; it is only compared, since every
		// later offset is fixed.
		if (length != LENGTH) {
			throw new OmniRtpException("Incorrect length in packet - is it an Omnitronics RTP extension?");
		}

		int elementId = byteStream.read();
		if (elementId != OmniRtpElementType.LOCATION_INFO.value()) {
			throw new OmniRtpException("Unknown element ID in packet - is it an Omnitronics Location Information?");			
		}
		
		// Byte 5, which OmniRtpExtension reads as the element length, is skipped here because the
		// layout is fixed.
		byteStream.read();
		byte[] headerBytes = new byte[4]; 
		if (byteStream.read(headerBytes, 0, headerBytes.length) != headerBytes.length) {
			throw new OmniRtpException("Cannot read source address bytes");
		}
		// Bytes 6 to 9 hold the source address, which OmniRtpAddress assembles big-endian.
		this.sourceId = new OmniRtpAddress(headerBytes);		

		// Bytes 10 to 13 are the raw big-endian bits of an IEEE 754 float, so a set top bit that
		// makes the int negative still yields the correct sign.
		int intBits = (byteStream.read() << 24) + (byteStream.read() << 16) + (byteStream.read() << 8) + (byteStream.read() << 0);
		this.latitude = Float.intBitsToFloat(intBits);

		intBits = (byteStream.read() << 24) + (byteStream.read() << 16) + (byteStream.read() << 8) + (byteStream.read() << 0);
		this.longitude = Float.intBitsToFloat(intBits);

		int headerByte = byteStream.read();
		this.fixValid = (headerByte & 0x80) == 0x80;
		// The 7 low bits and the next two bytes form a 23-bit big-endian time value.
		this.time = ((headerByte & 0x7f) << 16) + (byteStream.read() << 8) + byteStream.read();

		headerByte = byteStream.read();
		// Byte 21 has its top bit as the speed valid flag and its low 7 bits as the speed, 0 to
		// 127.
		this.speedValid = (headerByte & 0x80) == 0x80;
		this.speed = headerByte & 0x7f;
		headerByte = byteStream.read();

		// Byte 22's top bit flags direction as valid; its low 7 bits and byte 23 give a 15-bit
		// value, so 0x81 0x0E gives valid and 270.
		this.directionValid = (headerByte & 0x80) == 0x80;
		this.direction = ((headerByte & 0x7f) << 8) + byteStream.read();
	}

	/**
	 * @return the sourceId
	 */
	public OmniRtpAddress getSourceId() {
		return sourceId;
	}

	/**
	 * @return the latitude
	 */
	public float getLatitude() {
		return latitude;
	}

	/**
	 * @return the longitude
	 */
	public float getLongitude() {
		return longitude;
	}

	/**
	 * @return the fixValid
	 */
	public boolean isFixValid() {
		return fixValid;
	}

	/**
	 * @return the time
	 */
	public int getTime() {
		return time;
	}

	/**
	 * @return the speed
	 */
	public int getSpeed() {
		return speed;
	}

	/**
	 * @return the speedValid
	 */
	public boolean isSpeedValid() {
		return speedValid;
	}

	/**
	 * @return the direction
	 */
	public int getDirection() {
		return direction;
	}

	/**
	 * @return the directionValid
	 */
	public boolean isDirectionValid() {
		return directionValid;
	}

	/**
	 * Return an equivalent NMEA $PTRVOMN location information sentence.
	 * 
	 * @return String
	 */
	public String getNmeaSentence() {
		// Fields go in the order latitude, N/S, longitude, E/W, speed, direction, time; an empty
		// field still gets its comma so that positions stay fixed.
		StringBuffer nmeaSentence = new StringBuffer();
		
		nmeaSentence.append("$PTRVOMN,");
		/* 
		 * Append latitude
		 */
		if (this.latitude == 0.0) {
			nmeaSentence.append(",");
		} else {
			// Converts decimal degrees to ddmm.mmm form. The cast truncates toward zero, so both
			// parts share the sign, which is then dropped: -31.5 gives deg -31, min -30, nlat
			// -3130, written as 3130.0.
			int deg = (int) this.latitude;
			float min = (this.latitude - deg) * 60;
			float nlat = (deg*100) + min;
			if (nlat < 0) {
				nlat *= -1.0;			
			}
			nmeaSentence.append(nlat + ",");
		}
		
		/*
		 * Append NS
		 */
		if (this.latitude == 0.0) {
			nmeaSentence.append(",");
		} else if (this.latitude < 0) {
			nmeaSentence.append("S,");
		} else {
			nmeaSentence.append("N,");			
		}

		/*
		 * Append longitude
		 */
		if (this.longitude == 0.0) {
			nmeaSentence.append(",");
		} else {
			int deg = (int) this.longitude;
			float min = (this.longitude - deg) * 60;
			float nlng = (deg*100) + min;
			if (nlng < 0) {
				nlng *= -1.0;			
			}
			nmeaSentence.append(nlng + ",");
		}

		/*
		 * Append EW
		 */
		if (this.longitude == 0.0) {
			nmeaSentence.append(",");
		} else if (this.longitude < 0) {
			nmeaSentence.append("W,");
		} else {
			nmeaSentence.append("E,");			
		}

		// A zero speed or a cleared valid flag leaves the field empty; direction below follows the
		// same rule.
		if (this.speed == 0 || !this.speedValid) {
			nmeaSentence.append(",");
		} else {
			nmeaSentence.append(this.speed + ",");
		}
		
		if (this.direction == 0 || !this.directionValid) {
			nmeaSentence.append(",");
		} else {
			nmeaSentence.append(this.direction + ",");			
		}
		
		if (this.time == 0) {
			nmeaSentence.append(",");
		} else {
			// Splits time as a count of milliseconds: 3723004 gives ms 4, ss 3, mm 2 and hh 1,
			// written as 010203.004.
			int t = this.time;
			int ms = t % 1000; t = (t - ms)/1000;
			int ss = t % 60; t = (t - ss)/60;
			int mm = t % 60; t = (t - mm)/60;
			int hh = t;

			// Hours, minutes and seconds are zero-padded to two digits and milliseconds to three,
			// so the field keeps a constant width.
			if (hh == 0) {
				nmeaSentence.append("00");
			} else {				
				if (hh < 10) {
					nmeaSentence.append("0");
				}
				nmeaSentence.append(hh);
			}
			if (mm == 0) {
				nmeaSentence.append("00");
			} else {				
				if (mm < 10) {
					nmeaSentence.append("0");
				}
				nmeaSentence.append(mm);
			}
			if (ss == 0) {
				nmeaSentence.append("00");
			} else {				
				if (ss < 10) {
					nmeaSentence.append("0");
				}
				nmeaSentence.append(ss);
			}
			nmeaSentence.append(".");

			if (ms == 0) {
				nmeaSentence.append("000");
			} else {				
				if (ms < 10) {
					nmeaSentence.append("00");
				} else if (ms < 100) {
					nmeaSentence.append("0");
				}
				nmeaSentence.append(ms);
			}			
		}
		
		// The checksum is the XOR of every byte after the leading $, taken before the * is
		// appended.
		byte[] bb = nmeaSentence.toString().getBytes();
		int csum = 0;
		for (int idx=1; idx<bb.length; idx++) {
			csum ^= bb[idx];
		}
		// Lower-case hex, zero padded to two digits.
		nmeaSentence.append("*"+String.format("%02x", csum));
		nmeaSentence.append("\r\n");
				
		return nmeaSentence.toString();
	}
	
}
