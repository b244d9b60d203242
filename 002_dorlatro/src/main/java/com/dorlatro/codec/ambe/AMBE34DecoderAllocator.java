/*
 * Tracks which AMBE decoder channels are in use, with one flag per channel index. get marks the
 * lowest free index and returns a new decoder for it, or null when every flag is set. put clears
 * the flag for the decoder's index. Nothing here locks; USB3KBridge calls both while holding its
 * request lock.
 */
package com.dorlatro.codec.ambe;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class keeps track of allocated/unallocated decoders.
 *
 */
class AMBE34DecoderAllocator
{
	private static Logger logger = LoggerFactory.getLogger(AMBE34DecoderAllocator.class);

	private boolean[] inUseFlags;
	
	public AMBE34DecoderAllocator(int decoderCnt)
	{
		inUseFlags = new boolean[decoderCnt];
		Arrays.fill(inUseFlags, false);
	}
	
	public AMBE34Decoder get()
	{
		for (int idx = 0; idx < inUseFlags.length; idx++)
		{
			if (!inUseFlags[idx])
			{
				inUseFlags[idx] = true;
				if (logger.isDebugEnabled())
					logger.debug("Using AMBE decoder " + idx);

				return new AMBE34Decoder(idx);
			}
		}
		
		return null;
	}
	
	public void put(AMBE34Decoder decoder)
	{
		int idx = decoder.getChannelIdx();
		// An index at or beyond the channel count is ignored.
		if (idx < inUseFlags.length)
		{
			inUseFlags[idx] = false;
			if (logger.isDebugEnabled())
				logger.debug("Freeing AMBE decoder " + idx);
		}
	}
}
