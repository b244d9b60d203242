package com.dorlatro.codec;

/**
 * Variable-output encoder; the returned array may be empty if no full unit is available.
 */
public interface Encoder
{
	/**
	 * Encode bytes from the specified buffer at the given offset up
	 * to the maximum bytes counted. Return whatever the encoder has
	 * available at that point.
	 * 
	 * @param input
	 * @param offset
	 * @param maxBytesToEncode
	 * @return
	 */
	public byte[] encode(byte[] input, int offset, int maxBytesToEncode);
}
