/*
 * Parses an NMEA location information extension by checking the extension ID, the length field and
 * the element ID in turn. It then reads a 4-byte source address and an NMEA sentence whose size
 * comes from the element length byte. OmniNmeaLocationInfoDetector compares the resulting trimmed
 * sentence to skip repeats.
 */
package com.dorlatro.protocol.omni.rtp;

import java.io.ByteArrayInputStream;

/**
 * OmniRtpNmeaLocationInfo - this class encapsulates Omnitronics'
 * RTP formatted NMEA Location Information headers.
 * 
 *
 */
public class OmniRtpNmeaLocationInfo {

	/**
	 * This is only a minimum covering the header and address bytes; the sentence bytes are checked
	 * when they are read.
	 */
	private static final int PACKET_LEN = 10;
	private static final int LENGTH = 34;
	
	private OmniRtpAddress sourceId;
	private String nmeaSentence;
	
	/**
	 * Default constructor.
	 * 
	 * @param rawBytes
	 * @throws OmniRtpException 
	 */
	public OmniRtpNmeaLocationInfo(byte[] rawBytes) throws OmniRtpException {

		if (rawBytes.length < PACKET_LEN) {
			throw new OmniRtpException("Not enough bytes in buffer - is it an Omnitronics RTP extension?");
		}
		
		ByteArrayInputStream byteStream = new ByteArrayInputStream(rawBytes);
		byteStream.reset();
		int id = (byteStream.read() << 8) + byteStream.read();
		if (id != OmniRtpExtension.EXTENSION_ID) {
			throw new OmniRtpException("Unknown extension ID in packet - is it an Omnitronics RTP extension?");
		}

		int length = (byteStream.read() << 8) + byteStream.read();
		if (length != LENGTH) {
			throw new OmniRtpException("Incorrect length in packet - is it an Omnitronics RTP extension?");
		}

		int elementId = byteStream.read();
		if (elementId != OmniRtpElementType.NMEA_LOCATION_INFO.value()) {
			throw new OmniRtpException("Unknown element ID in packet - is it an Omnitronics NMEA Location Information?");			
		}
		// The element length counts the 4 address bytes plus the sentence, so the sentence is
		// elementLength - 4 bytes.
		int elementLength = byteStream.read();
		byte[] headerBytes = new byte[4]; 
		if (byteStream.read(headerBytes, 0, headerBytes.length) != headerBytes.length) {
			throw new OmniRtpException("Cannot read source address bytes");
		}
		this.sourceId = new OmniRtpAddress(headerBytes);
		headerBytes = new byte[elementLength-4];
		// read returns fewer bytes, or -1, when the buffer ends early; that case is reported
		// rather than kept as a short sentence.
		if (byteStream.read(headerBytes, 0, headerBytes.length) != headerBytes.length) {
			throw new OmniRtpException("Cannot read NMEA sentence bytes");
		}
		// trim drops leading and trailing characters at or below U+0020, such as CR, LF or NUL
		// padding, which matters because the detector compares sentences exactly.
		this.nmeaSentence = new String(headerBytes).trim();
	}

	/**
	 * @return the sourceId
	 */
	public OmniRtpAddress getSourceId() {
		return sourceId;
	}
	
	/**
	 * Returns the NMEA packet within the RTP packet.
	 * 
	 * @return String NMEA sentence.
	 */
	public String getNmeaSentence() {
		return this.nmeaSentence;
	}
	
}
