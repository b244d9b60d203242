package com.talnetix.base.audio.codec;

/**
 * Decodes encoded media into 16-bit signed little-endian PCM, written into a buffer of the
 * caller. Instances are allocated and freed through DecoderSelector; a decoder may keep state
 * between calls, so one instance serves one stream.
 */
public interface Decoder {

	/**
	 * Decodes bytes from the input buffer into the output buffer.
	 *
	 * @param input buffer to read from
	 * @param readIdx index to read from
	 * @param toRead number of bytes to decode
	 * @param output buffer to write to; toRead times the expansion factor bytes always fit
	 * @param writeIdx index to write to
	 * @return number of bytes written
	 */
	public int decode(byte[] input, int readIdx, int toRead, byte[] output, int writeIdx);

	/**
	 * @return the most PCM bytes one encoded byte gives
	 */
	public int getExpansionFactor();

	/**
	 * @return the codec name, e.g. "PCMA"
	 */
	public String getName();
}
