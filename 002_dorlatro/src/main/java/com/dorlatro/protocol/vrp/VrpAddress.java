/*
 * Holds a four-byte address, keeping its own copy of the bytes and a number taken from the last
 * three of them.
 */
package com.dorlatro.protocol.vrp;

import com.dorlatro.protocol.mpt.Mpt1237Address;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

/**
 * Represents a logical DMR address, packed in the four byte format used by VRP packets.
 */
public class VrpAddress {
	private static final int PACKET_LEN = 4;

	private long address;
	private byte[] addressBytes;

	public VrpAddress(byte[] data) throws VrpException {
		if (data.length != PACKET_LEN) {
			throw new VrpException("Not enough bytes in buffer - is it a DMR address?");
		}

		this.addressBytes = Arrays.copyOf(data, data.length);

		// Interpret packed address
		var inStream = new ByteArrayInputStream(data);
		inStream.reset();
		inStream.read(); // discard
		// The first byte is skipped and the rest are read big-endian, so 00 12 34 56 gives
		// 0x123456, which is 1193046.
		this.address = ((long) inStream.read() << 16) + ((long) inStream.read() << 8) + inStream.read();
	}

	public long getAddress() {
		return address;
	}

	public boolean isSpecialAddress() {
		// Any set bit in the high nibble of the first byte marks the address as special.
		return (addressBytes[0] & 0xf0) != 0;
	}

	public Mpt1237Address getMpt1237Address() {
		return new Mpt1237Address(addressBytes);
	}
}
