package com.dorlatro.codec;

/**
 * Decoder working in fixed-size frames; output size is input size times the expansion factor.
 */
public interface ConstantBitRateDecoder
{
	/**
	 * Get decoder frame size.
	 */
    int getFrameSize();

    /**
     * Get expansion factor.
     */
    int getExpansionFactor();
    
	/**
	 * Decode bytes from the specified buffer, writing results into the
	 * provided output buffer.
	 * 
	 * @param input		Buffer to read from
	 * @param readIdx	Index to read from
	 * @param toRead	Amount of bytes to read
	 * @param output	Buffer to write to
	 * @param writeIdx	Index to write to
	 * @return	Number of bytes read (consumed)
	 */
	public int decode(byte[] input, int readIdx, int toRead, byte[] output, int writeIdx);
}
