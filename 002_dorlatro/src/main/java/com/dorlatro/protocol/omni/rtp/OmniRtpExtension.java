package com.dorlatro.protocol.omni.rtp;

import java.io.ByteArrayInputStream;

/**
 * OmniRtpExtension - this class encapsulates Omnitronics'
 * RTP formatted extension headers.
 * 
 *
 */
public class OmniRtpExtension {

	private static final int PACKET_LEN = 6;
	public static final int EXTENSION_ID = 0x1000;

	private int elementId;
	private int elementLength;
	
	/**
	 * Default constructor.
	 * 
	 * @param rawBytes
	 * @throws OmniRtpException
	 */
	public OmniRtpExtension(byte[] rawBytes) throws OmniRtpException {

		// Only a minimum length is enforced; trailing bytes beyond the six header bytes are
		// ignored.
		if (rawBytes.length < PACKET_LEN) {
			throw new OmniRtpException("Not enough bytes in buffer - is it an Omnitronics RTP extension?");
		}
		ByteArrayInputStream byteStream = new ByteArrayInputStream(rawBytes);
		byteStream.reset();
		// First two bytes are a big-endian profile ID that must equal EXTENSION_ID.
		int id = (byteStream.read() << 8) + byteStream.read();
		if (id != EXTENSION_ID) {
			throw new OmniRtpException("Unknown extension ID in packet - is it an Omnitronics RTP extension?");
		}
		
		/*
		 * Skip over the two length bytes
		 */
		byteStream.read();
		// The length word is discarded here; subclass parsers check it against their own expected
		// length.
		byteStream.read();

		// Element ID and element length are single unsigned bytes, 0 to 255.
		this.elementId = byteStream.read();
		this.elementLength = byteStream.read();
	}
	
	/**
	 * return the element ID as an integer.
	 * 
	 * @return ID of packet in the element
	 */
	public int getElementId() {
		return this.elementId;
	}

	/**
	 * return the element type as encapsulated by an RtpElementType.
	 * 
	 * @return RtpElementType
	 */
	public OmniRtpElementType getElementType() {
		// Throws IllegalArgumentException for an unknown element ID instead of an
		// OmniRtpException.
		return OmniRtpElementType.valueOf(this.elementId);
	}
	
	/**
	 * Returns the length of the element.
	 * 
	 * @return int length
	 */
	public int getElementLength() {
		return this.elementLength;
	}
	
}
