package com.dorlatro.codec.ambe;

public class USB3KBridge
{
	//
	// static primitive boolean library available
	//
	private static boolean libAvailable;
	private static String linkError;
	/**
	 * The library is loaded once when the class loads; on failure libAvailable stays false and
	 * linkError keeps the message.
	 */
	static
	{
		libAvailable = false;
		linkError = "";
		
		try
		{
			System.loadLibrary("USB3KBridge");
			libAvailable = true;
		}
		catch (UnsatisfiedLinkError e)
		{
			linkError = e.getMessage();
		}
	}
	
	public static boolean isLibAvailable()
	{
		return libAvailable;
	}
	
	public static String getLinkError()
	{
		return linkError;
	}

	//
	// singleton
	//
	private static USB3KBridge instance = new USB3KBridge();
	public static USB3KBridge getInstance()
	{
		return instance;
	}
	
	//
	// instance data members
	//
	
	// This is used to synchronize access
	private Object requestLock;		

	// Created on first decoder allocation
	private AMBE34DecoderAllocator decoderAllocator;
	
	//
	// instance methods
	//
	private USB3KBridge()
	{
		// One lock guards both allocation and native decode calls, so the device sees only one
		// request at a time.
		requestLock = new Object();
		decoderAllocator = null;
	}
	
	/**
	 * Initialise USB-300x
	 * 
	 * @return true if successful, false if not (call getInitError() for details)
	 */
	public native boolean initialize();
	
	/**
	 * This method returns details if initialize() failed.
	 * 
	 * @return
	 */
	public native String getInitError();
	
	/**
	 * Retrieve configured amount of decoders.
	 * 
	 * @return
	 */
	public native int getChannelCnt();
	
	/**
	 * Shut down USB-300x
	 * 
	 * @return true if successful, false if not
	 */
	public native boolean shutdown();

	/**
	 * Allocate a Decoder
	 * 
	 * @return proper Decoder or null if could not allocate
	 */
	public AMBE34Decoder allocateDecoder()
	{
		synchronized(requestLock)
		{
			// The channel count is read on the first allocation, after initialize(); a count of 0
			// or less returns null and is retried on the next call.
			if (decoderAllocator == null)
			{
				// Let us figure out the decoder count here.
				int decoderCnt = getChannelCnt();
				if (decoderCnt <= 0)
					return null;
				
				decoderAllocator = new AMBE34DecoderAllocator(decoderCnt);
			}
			
			return decoderAllocator.get();
		}
	}
	
	/**
	 * Free a decoder
	 * 
	 * @param decoder
	 */
	public void freeDecoder(AMBE34Decoder decoder)
	{
		synchronized(requestLock)
		{
			// Null is rejected even when no allocator exists yet.
			if (decoder == null)
				throw new IllegalArgumentException("Specify a decoder");
			
			if (decoderAllocator != null)
				decoderAllocator.put(decoder);
		}
	}
	
	/**
	 * Decode voice codeword data into PCM data.
	 * 
	 * @param channelIdx
	 * @param vcwBuffer
	 * @param vcwOffset
	 * @param pcmOutBuffer Must be at least frameCnt * 320 bytes
	 * @param pcmOutOffset
	 * @return true if successful, false if not
	 */
	public native boolean decode(int channelIdx, byte[] vcwBuffer, int vcwOffset, byte[] pcmOutBuffer, int pcmOutOffset);
    
	/**
	 * Decode while holding the request lock.
	 * 
	 * @param channelIdx
	 * @param vcwBuffer
	 * @param vcwOffset
	 * @param pcmOutBuffer
	 * @param pcmOutOffset
	 * @return
	 */
	public boolean safeDecode(int channelIdx, byte[] vcwBuffer, int vcwOffset, byte[] pcmOutBuffer, int pcmOutOffset)
	{
		boolean rc;
		// The native decode runs under the shared lock so calls on different channels never
		// overlap.
		synchronized(requestLock)
		{
			rc = decode(channelIdx, vcwBuffer, vcwOffset, pcmOutBuffer, pcmOutOffset);
		}
		return rc;
	}
}
