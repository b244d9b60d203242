package com.dorlatro.protocol.omni.rtp;

import com.dorlatro.protocol.mpt.Mpt1237Address;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

/**
 * OmniRtpAddress - this class encapsulates Omnitronics'
 * RTP formatted addresses.
 * 
 *
 */
public class OmniRtpAddress {

	private static final int PACKET_LEN = 4;
	private byte[] addressBytes;
	private long address;
	
	/**
	 * Default constructor.
	 * 
	 * @param rawBytes
	 * @throws OmniRtpException
	 */
	public OmniRtpAddress(byte[] rawBytes) throws OmniRtpException {

		// Exactly four bytes are required; shorter and longer arrays are both rejected.
		if (rawBytes.length != PACKET_LEN) {
			throw new OmniRtpException("Not enough bytes in buffer - is it an Omnitronics RTP address?");
		}
		// Kept as a copy so later changes to the caller's array do not alter the Mpt1237Address
		// built from it.
		addressBytes = Arrays.copyOf(rawBytes, rawBytes.length);
		ByteArrayInputStream byteStream = new ByteArrayInputStream(rawBytes);
		byteStream.reset();
		// Big-endian unsigned 32-bit value held in a long so it never goes negative, e.g. FF FF FF
		// FF gives 4294967295.
		address = ((long)byteStream.read() << 24) +
		          ((long)byteStream.read() << 16) +
		          ((long)byteStream.read() << 8) +
		          ((long)byteStream.read() << 0);
	}

	/**
	 * @return the address
	 */
	public long getAddress() {
		return address;
	}

	/**
	 * @return true if address is zero
	 */
	public boolean isApplicationAddress() {
		// An address of zero marks the application rather than a radio unit.
		return address == 0;
	}

	/**
	 * @return the OmniRtpAddress converted to an Mpt1237Address
	 */
	public Mpt1237Address getMpt1237Address() {
		return new Mpt1237Address(addressBytes);
	}

}
