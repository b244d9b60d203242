package com.dorlatro.protocol.mpt;

/**
 * Represents an MPT 1327 radio unit or group address: a 7-bit prefix and a 13-bit ident, packed
 * as the low 20 bits of a four byte big-endian value. The upper 12 bits are not part of the
 * address, so VRP and Omnitronics addresses can be passed in as they are.
 */
public class Mpt1237Address {
	private static final int PACKET_LEN = 4;

	private int prefix;
	private int ident;

	/**
	 * Input must be exactly four bytes, for example 00 0A 20 7B gives 0xA207B: prefix 0x51 (81)
	 * and ident 0x7B (123).
	 */
	public Mpt1237Address(byte[] data) {
		if (data.length != PACKET_LEN) {
			throw new IllegalArgumentException("Not enough bytes in buffer - is it an MPT 1327 address?");
		}
		int address = ((data[1] & 0x0f) << 16) + ((data[2] & 0xff) << 8) + (data[3] & 0xff);
		this.prefix = (address >> 13) & 0x7f;
		this.ident = address & 0x1fff;
	}

	/**
	 * @return the ident, 0 to 8191
	 */
	public int getIdent() {
		return ident;
	}

	/**
	 * @return the prefix, 0 to 127
	 */
	public int getPrefix() {
		return prefix;
	}
}
