package com.dorlatro.file;

/**
 * CRC-32 (IEEE 802.3 polynomial, as java.util.zip.CRC32) that can be continued from a running
 * value, so a checksum can be built over several byte arrays:
 * {@code getCRC(b, getCRC(a))} equals the CRC of a followed by b.
 */
public class CRCUtility
{
	private static final int[] CRC_TABLE = new int[256];

	static {
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++) {
				c = ((c & 1) != 0) ? (0xEDB88320 ^ (c >>> 1)) : (c >>> 1);
			}
			CRC_TABLE[n] = c;
		}
	}

	/**
	 * CRC of the whole array, starting from 0.
	 */
	public static int getCRC(byte[] data) {
		return getCRC(data, 0);
	}

	/**
	 * CRC of the whole array, continuing from the CRC returned for the preceding data.
	 */
	public static int getCRC(byte[] data, int runningCrc) {
		int c = ~runningCrc;
		for (int i = 0; i < data.length; i++) {
			c = CRC_TABLE[(c ^ data[i]) & 0xFF] ^ (c >>> 8);
		}
		return ~c;
	}
}
