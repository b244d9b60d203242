package com.dorlatro.codec.ambe;

import com.dorlatro.codec.Decoder;

public class AMBE34Decoder implements Decoder
{
	private int channelIdx;
	private int frameSize;			// Bytes per frame from CFS
	/**
	 * Each 8-byte frame yields 8 * 40 = 320 PCM bytes.
	 */
	private int expansionFactor;	// 8 bytes in, 320 bytes out : FrameCnt * 8 * 40 bytes
	
	public AMBE34Decoder()
	{
		this(0);
	}
	
	public AMBE34Decoder(int channelIdx)
	{
		this.channelIdx = channelIdx;
		this.frameSize = 8;
		this.expansionFactor = 40;
	}
	
	public int getChannelIdx()
	{
		return channelIdx;
	}

	public void setChannelIdx(int channelIdx)
	{
		this.channelIdx = channelIdx;
	}

	@Override
	public byte[] decode(byte[] source, int sourceOffset, int bytesToDecode)
	{
		// Only decode whole frames
		int maxBytesToDecode = bytesToDecode;
		// A partial trailing frame is dropped, e.g. 20 bytes gives 16 bytes, i.e. 2 frames; fewer
		// than 8 bytes gives an empty result.
		if (maxBytesToDecode % frameSize != 0)
		{
			maxBytesToDecode -= maxBytesToDecode % frameSize;
			if (maxBytesToDecode == 0)
				return new byte[0];
		}
		
		// make buffer for exact amount of input data
		int frameCnt = maxBytesToDecode / frameSize;
		int pcmBytesPerFrame = frameSize * expansionFactor;
		// Each 8-byte source frame carries 7 codeword bytes, e.g. 3 frames give 21 bytes.
		int vcwBufSize = frameCnt * 7;	// 7 vcw bytes per 8 raw bytes from the source
		byte[] vcwBuffer = new byte[vcwBufSize];
		
		// Could use System.arraycopy here but doing manually to skip the
		// extra byte introduced by the source data
		int vcwIdx = 0;
		int idx;
		for (idx = 0; idx < (frameCnt * frameSize); idx++)
		{
			// Because frames are 8 bytes, idx % 8 == 0 marks the first byte of each frame, which
			// is skipped.
			if ((idx % 8) == 0)
				continue;		// 1 extra byte per frame
			
			vcwBuffer[vcwIdx] = source[idx + sourceOffset];
			vcwIdx++;
		}
		
		// Create return buffer
		byte[] pcmBuffer = new byte[frameCnt * pcmBytesPerFrame];
		
		// decode!
		USB3KBridge.getInstance().safeDecode(channelIdx, vcwBuffer, 0, pcmBuffer, 0);
		
		return pcmBuffer;
	}
}
