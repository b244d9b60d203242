package com.dorlatro.debug;

/**
 * Formats bytes as a hex dump, 16 bytes a line: a 4 digit hex address, the hex values and the
 * printable ASCII characters between '*' ('.' for the others), for example
 * <pre>0000: 48 65 6c 6c 6f                                  *Hello           *</pre>
 */
public class HexDumpUtility {

	private static final int BYTES_PER_LINE = 16;

	/**
	 * Dumps data from offset to the end; the addresses count from offset.
	 * Lines are separated (and ended) by "\n"; no data gives "".
	 */
	public static String format(byte[] data, int offset) {
		StringBuilder sb = new StringBuilder();
		if (data == null) {
			return "";
		}
		for (int lineStart = offset; lineStart < data.length; lineStart += BYTES_PER_LINE) {
			int lineLen = Math.min(BYTES_PER_LINE, data.length - lineStart);

			sb.append(hexDigits(lineStart, 4)).append(": ");

			// hex values, padded to a full line
			int i;
			for (i = 0; i < lineLen; i++) {
				sb.append(hexDigits(data[lineStart + i] & 0xff, 2)).append(' ');
			}
			for (; i < BYTES_PER_LINE; i++) {
				sb.append("   ");
			}

			// ASCII values, non-printable as '.'
			sb.append('*');
			for (i = 0; i < lineLen; i++) {
				byte b = data[lineStart + i];
				sb.append((b >= ' ' && b < 127) ? (char) b : '.');
			}
			for (; i < BYTES_PER_LINE; i++) {
				sb.append(' ');
			}
			sb.append("*\n");
		}
		return sb.toString();
	}

	private static String hexDigits(int value, int width) {
		String hex = Integer.toHexString(value);
		StringBuilder sb = new StringBuilder();
		while (sb.length() + hex.length() < width) {
			sb.append('0');
		}
		return sb.append(hex).toString();
	}
}
