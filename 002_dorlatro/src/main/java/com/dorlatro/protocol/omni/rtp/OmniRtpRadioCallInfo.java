/*
 * Parses a fixed 32-byte radio call information extension into a call type, a call progress state
 * and source and destination addresses. It validates the extension ID, the length field and the
 * element ID first, and reports each failure, including undefined type codes, as OmniRtpException.
 */
package com.dorlatro.protocol.omni.rtp;

import java.io.ByteArrayInputStream;

/**
 * OmniRtpRadioCallInfo - this class encapsulates Omnitronics'
 * RTP formatted Radio Call Information headers.
 * 
 *
 */
public class OmniRtpRadioCallInfo {

	private static final int PACKET_LEN = 32;
	private static final int LENGTH = 7;
	
	private OmniRtpCallType callType;
	private OmniRtpCallProgressType callProgressType;
	private OmniRtpAddress sourceId;
	private OmniRtpAddress destinationId;	

	/**
	 * Default constructor.
	 * 
	 * @param rawBytes
	 * @throws OmniRtpException
	 */
	public OmniRtpRadioCallInfo(byte[] rawBytes) throws OmniRtpException {

		// The buffer size must match exactly before parsing starts.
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
		// Bytes 2 and 3 must hold 7; the value is only compared, and all later offsets are fixed.
		if (length != LENGTH) {
			throw new OmniRtpException("Incorrect length in packet - is it an Omnitronics RTP extension?");
		}

		int elementId = byteStream.read();
		if (elementId != OmniRtpElementType.RADIO_CALL_INFO.value()) {
			throw new OmniRtpException("Unknown element ID in packet - is it an Omnitronics Radio Call Information?");			
		}
		
		// Byte 5 is skipped.
		byteStream.read();

		int headerByte = byteStream.read();

		try {
			// Only the low nibble of byte 6 selects the call type, so 0x23 gives 3, PRIVATE; an
			// undefined code is rethrown with the whole byte in the message.
			this.callType = OmniRtpCallType.valueOf(headerByte & 0x0f);
		} catch (IllegalArgumentException e) {
			throw new OmniRtpException("Invalid call type value: "+headerByte);
		}

		headerByte = byteStream.read();
		
		try {
			// The high nibble of byte 7 holds the progress code, so 0x21 gives 2, SUCCESS; the low
			// nibble is ignored.
			this.callProgressType = OmniRtpCallProgressType.valueOf((headerByte & 0xf0) >> 4);
		} catch (IllegalArgumentException e) {
			throw new OmniRtpException("Invalid call progress type value: "+headerByte);
		}
			
		// Bytes 8 to 11 are passed over so that the source address starts at byte 12.
		byteStream.read();

		byteStream.read();
		byteStream.read();
		byteStream.read();
		
		byte[] headerBytes = new byte[4]; 
		if (byteStream.read(headerBytes, 0, headerBytes.length) != headerBytes.length) {
			throw new OmniRtpException("Cannot read source address bytes");
		}
		this.sourceId = new OmniRtpAddress(headerBytes);

		// The destination address follows in bytes 16 to 19; the remaining bytes up to 32 are not
		// read.
		headerBytes = new byte[4];
		if (byteStream.read(headerBytes, 0, headerBytes.length) != headerBytes.length) {
			throw new OmniRtpException("Cannot read destination address bytes");
		}
		this.destinationId = new OmniRtpAddress(headerBytes);

	}

	/**
	 * @return the callType
	 */
	public OmniRtpCallType getCallType() {
		return callType;
	}

	/**
	 * @return the callProgressType
	 */
	public OmniRtpCallProgressType getCallProgressType() {
		return callProgressType;
	}

	/**
	 * @return the sourceId
	 */
	public OmniRtpAddress getSourceId() {
		return sourceId;
	}

	/**
	 * @return the destinationId
	 */
	public OmniRtpAddress getDestinationId() {
		return destinationId;
	}
}
