package com.talnetix.base.audio.codec;

/**
 * Converts media from one encoding into another.
 */
public interface Transcoder {

	/**
	 * Transcodes bytes from the input buffer into the output buffer.
	 *
	 * @param input buffer to read from
	 * @param readIdx index to read from
	 * @param toRead number of bytes to transcode
	 * @param output buffer to write to
	 * @param writeIdx index to write to
	 * @return number of bytes written
	 */
	public int transcode(byte[] input, int readIdx, int toRead, byte[] output, int writeIdx);
}
