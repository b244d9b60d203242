package com.talnetix.base.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Text encoding for values that are written into SQL/JPQL statements, LIKE patterns and the
 * new-line separated recording file header (file names and notes). The encoded form holds only
 * ASCII letters, digits and '~', so quotes, wildcards, new lines and non-ASCII characters cannot
 * break those formats.
 * <p>
 * The text is turned into UTF-16 bytes with a byte order mark (FE FF, big-endian). Each byte that
 * is an ASCII letter or digit is written as that character, every other byte as '~' followed by
 * two upper-case hex digits. "A b" therefore encodes to "~FE~FF~00A~00~20~00b". The encoding
 * works character by character, so the encoding of a text starts with the encoding of its prefix
 * and contains the encoding (without the byte order mark) of any part of it; LIKE searches can be
 * made on the encoded form.
 */
public class DBCodec {

	/** Every encoded text starts with the encoded byte order mark. */
	private static final String ENCODED_MARK = "~FE~FF";

	private static final String CHARSET = "UTF-16";

	private static final char ESCAPE = '~';

	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	private DBCodec() {
	}

	/**
	 * Encodes the text unless it is already encoded. null stays null.
	 */
	public static String encode(String text) {
		if (text == null || (isEncoded(text) && hasOnlyEncodedChars(text))) {
			return text;
		}
		return bareBonesEncode(text);
	}

	private static boolean hasOnlyEncodedChars(String text) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c != ESCAPE && !((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z'))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Decodes an encoded text; a text that is not encoded is returned as it is. null stays null.
	 */
	public static String decode(String text) {
		if (!isEncoded(text)) {
			return text;
		}
		return bareBonesDecode(text);
	}

	/**
	 * @return true if the text is in encoded form
	 */
	public static boolean isEncoded(String text) {
		return text != null && text.startsWith(ENCODED_MARK);
	}

	/**
	 * Encodes the text without checking whether it is already encoded. The empty text encodes to
	 * the empty text. null stays null.
	 */
	public static String bareBonesEncode(String text) {
		if (text == null) {
			return null;
		}
		byte[] bytes;
		try {
			bytes = text.getBytes(CHARSET);
		} catch (UnsupportedEncodingException e) {
			// every Java platform supports UTF-16
			throw new IllegalStateException(e);
		}
		StringBuffer sb = new StringBuffer(bytes.length * 3);
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xFF;
			if ((b >= '0' && b <= '9') || (b >= 'A' && b <= 'Z') || (b >= 'a' && b <= 'z')) {
				sb.append((char) b);
			} else {
				sb.append(ESCAPE);
				sb.append(HEX_DIGITS[b >> 4]);
				sb.append(HEX_DIGITS[b & 0x0F]);
			}
		}
		return sb.toString();
	}

	/**
	 * Decodes the text without checking for the byte order mark; without one the bytes are read
	 * as big-endian UTF-16, so a part cut out of an encoded text (such as a search keyword) can be
	 * decoded as well. null stays null.
	 *
	 * @throws IllegalArgumentException if a '~' is not followed by two hex digits
	 */
	public static String bareBonesDecode(String text) {
		if (text == null) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == ESCAPE) {
				if (i + 2 >= text.length()) {
					throw new IllegalArgumentException("Incomplete escape in encoded text: " + text);
				}
				int hi = Character.digit(text.charAt(i + 1), 16);
				int lo = Character.digit(text.charAt(i + 2), 16);
				if (hi < 0 || lo < 0) {
					throw new IllegalArgumentException("Bad escape in encoded text: " + text);
				}
				bytes.write((hi << 4) | lo);
				i += 2;
			} else {
				bytes.write(c);
			}
		}
		try {
			return new String(bytes.toByteArray(), CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
