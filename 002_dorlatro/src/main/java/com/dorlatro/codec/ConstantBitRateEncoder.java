package com.dorlatro.codec;

/**
 * Encoder working in fixed-size frames; output size is input size divided by the compression
 * factor.
 */
public interface ConstantBitRateEncoder
{
	/**
	 * Get encoder frame size.
	 */
    int getFrameSize();

    /**
     * Get compression factor.
     */
    int getCompressionFactor();
    
	/**
	 * Encode bytes from the specified buffer, writing results into the
	 * provided output buffer.
	 * 
	 * @param input		Buffer to read from
	 * @param readIdx	Index to read from
	 * @param toRead	Amount of bytes to read
	 * @param output	Buffer to write to
	 * @param writeIdx	Index to write to
	 * @return	Number of bytes written
	 */
	public int encode(byte[] input, int readIdx, int toRead, byte[] output, int writeIdx);
}
