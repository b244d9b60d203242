package com.dorlatro.codec;

/**
 * Variable-output decoder; the returned array may be empty if no full unit is available.
 */
public interface Decoder
{
	/**
	 * Decode bytes from the specified buffer at the given offset up
	 * to the maximum bytes counted. Return whatever the decoder has
	 * available at that point.
	 * 
	 * @param input
	 * @param offset
	 * @param maxBytesToDecode
	 * @return
	 */
	public byte[] decode(byte[] input, int offset, int maxBytesToDecode);
}
