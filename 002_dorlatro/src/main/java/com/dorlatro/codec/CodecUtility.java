package com.dorlatro.codec;

import com.dorlatro.codec.ambe.AMBE34Decoder;
import com.dorlatro.codec.ambe.USB3KBridge;
import com.dorlatro.codec.g711.G711ALawDecoder;
import com.dorlatro.codec.g711.G711ULawDecoder;
import com.dorlatro.codec.hqvq.HQVQBridge;
import com.dorlatro.codec.hqvq.HQVQDecoder;
import com.dorlatro.codec.opus.OPUSBridge;
import com.dorlatro.codec.opus.OPUSDecoder;
import com.dorlatro.codec.opus.OPUSEncoder;
import com.dorlatro.codec.speex.SPEEXDecoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static registry of codec availability; initCodecs() must run before any allocate call, else the
 * native codecs report not ready and allocation returns null.
 */
public class CodecUtility
{
	private static Logger logger = LoggerFactory.getLogger(CodecUtility.class);

	private static boolean hqvqReady;
	private static boolean ambeReady;
	private static boolean opusReady;
	
	static
	{
		hqvqReady = false;
		ambeReady = false;
		opusReady = false;
	}

	/**
	 * Each native bridge is probed separately, so one missing library does not stop the others
	 * from initialising.
	 */
	public static void initCodecs()
	{
		// Get instance to load native code
		HQVQBridge.getInstance();
		if (HQVQBridge.isLibAvailable())
		{
			logger.info("HQVQ native bridge loaded");
			// UnsatisfiedLinkError here means the library loaded but a native method is missing;
			// the ready flag stays false.
			try
			{
				hqvqReady = HQVQBridge.getInstance().initialize();
				if (hqvqReady)
					logger.info("HQVQ native bridge initialised - HQVQ decoder available");
				else
					logger.error("HQVQ decoder not available - " + HQVQBridge.getInstance().getInitError());
			}
			catch (UnsatisfiedLinkError e)
			{
				logger.error("HQVQ decoder not available", e);
			}
		}
		else
		{
			hqvqReady = false;
			logger.error("HQVQ decoder not available: " + HQVQBridge.getLinkError());
		}
		
		// Get instance to load native code
		USB3KBridge.getInstance();
		if (USB3KBridge.isLibAvailable())
		{
			logger.info("USB-300x native bridge loaded");
			try
			{
				ambeReady = USB3KBridge.getInstance().initialize();
				if (ambeReady)
					logger.info("USB-300x native bridge initialised - AMBE decoder(s) with " + USB3KBridge.getInstance().getChannelCnt() + " channel(s) available");
				else
					logger.error("AMBE decoder(s) not available - " + USB3KBridge.getInstance().getInitError());
			}
			catch (UnsatisfiedLinkError e)
			{
				logger.error("AMBE decoder(s) not available", e);
			}
		}
		else
		{
			ambeReady = false;
			logger.error("AMBE decoder(s) not available: " + USB3KBridge.getLinkError());
		}
		
		// Get instance to load native code
		OPUSBridge.getInstance();
		if (OPUSBridge.isLibAvailable())
		{
			logger.info("Opus native bridge loaded");
			try
			{
				opusReady = OPUSBridge.getInstance().initialize();
				if (opusReady)
					logger.info("Opus native bridge initialised - Opus decoder/encoder available");
				else
					logger.error("Opus decoder/encoder not available - " + OPUSBridge.getInstance().getLastError());
			}
			catch (UnsatisfiedLinkError e)
			{
				logger.error("Opus decoder/encoder not available", e);
			}
		}
		else
		{
			opusReady = false;
			logger.error("Opus decoder not available: " + OPUSBridge.getLinkError());
		}
	}
	
	public static boolean isHqvqReady()
	{
		return hqvqReady;
	}
	
	public static boolean isAmbeReady()
	{
		return ambeReady;
	}
	
	public static boolean isOpusReady()
	{
		return opusReady;
	}
	
	/**
	 * Only bridges whose library loaded are shut down; all flags are cleared afterwards, so later
	 * allocations return null until initCodecs() runs again.
	 */
	public static void finiCodecs()
	{
		if (HQVQBridge.isLibAvailable())
			HQVQBridge.getInstance().shutdown();
		
		if (USB3KBridge.isLibAvailable())
			USB3KBridge.getInstance().shutdown();

		if (OPUSBridge.isLibAvailable())
			OPUSBridge.getInstance().shutdown();
		
		hqvqReady = false;
		ambeReady = false;
		opusReady = false;
	}
	
	/**
	 * Allocate HQVQ decoder
	 * 
	 * @return Decoder or null if HQVQ decoder not ready
	 */
	public static HQVQDecoder allocateHQVQDecoder()
	{
		return (isHqvqReady() ? new HQVQDecoder() : null);
	}
	
	/**
	 * Free a HQVQ decoder
	 * @param decoder
	 */
	public static void freeHQVQDecoder(HQVQDecoder decoder)
	{
		// Nothing to free
	}
	
	/**
	 * Allocate AMBE34 decoder
	 * 
	 * @return Decoder or null if AMBE decoder not ready 
	 */
	public static AMBE34Decoder allocateAMBE34Decoder()
	{
		// Returns null both when AMBE is not ready and when every hardware channel is in use.
		return (isAmbeReady() ? USB3KBridge.getInstance().allocateDecoder() : null);
	}
	
	/**
	 * Free AMBE34Decoder
	 * 
	 * @param decoder
	 */
	public static void freeAMBE34Decoder(AMBE34Decoder decoder)
	{
		// After finiCodecs() the flag is false and the channel is not returned to the allocator.
		if (isAmbeReady())
			USB3KBridge.getInstance().freeDecoder(decoder);
	}
	
	/**
	 * Allocate OPUS decoder
	 * 
	 * @param fs
	 * @param channels
	 * @return Decoder or null if not ready or cannot allocate
	 */
	public static OPUSDecoder allocateOPUSDecoder(int fs, int channels)
	{
		if (!isOpusReady())
			return null;
		
		OPUSDecoder d = OPUSBridge.getInstance().allocateDecoder(fs, channels);
		if (d == null)
			logger.error("Cannot allocate Opus decoder - " + OPUSBridge.getInstance().getLastError());
		
		return d;
	}
	
	public static void freeOPUSDecoder(OPUSDecoder decoder)
	{
		if (isOpusReady())
			OPUSBridge.getInstance().freeDecoder(decoder);
	}

	/**
	 * Allocate OPUS encoder
	 * 
	 * @param fs
	 * @param channels
	 * @param isMusic
	 * @param bitRate
	 * @return Encoder or null if not ready or cannot allocate
	 */
	public static OPUSEncoder allocateOPUSEncoder(int fs, int channels, boolean isMusic, int bitRate)
	{
		if (!isOpusReady())
			return null;
		
		OPUSEncoder e = OPUSBridge.getInstance().allocateEncoder(fs, channels, isMusic, bitRate);
		if (e == null)
			logger.error("Cannot allocate Opus encoder - " + OPUSBridge.getInstance().getLastError());
		
		return e;
	}
	
	public static void freeOPUSEncoder(OPUSEncoder encoder)
	{
		if (isOpusReady())
			OPUSBridge.getInstance().freeEncoder(encoder);
	}

	/**
	 * Allocate a G711ALawDecoder
	 * 
	 * @return Decoder (never null)
	 */
	public static G711ALawDecoder allocateG711ALawDecoder()
	{
		return new G711ALawDecoder();
	}
	
	/**
	 * Free G711ALawDecoder
	 * 
	 * @param decoder
	 */
	public static void freeG711ALawDecoder(G711ALawDecoder decoder)
	{
		// Nothing to do
	}

	/**
	 * Allocate a G711ULawDecoder
	 * 
	 * @return Decoder (never null)
	 */
	public static G711ULawDecoder allocateG711ULawDecoder()
	{
		return new G711ULawDecoder();
	}
	
	/**
	 * Free G711ULawDecoder
	 * 
	 * @param decoder
	 */
	public static void freeG711ULawDecoder(G711ULawDecoder decoder)
	{
		// Nothing to do
	}

	/**
	 * Allocate a SPEEXDecoder
	 * 
	 * @return Decoder (never null)
	 */
	public static SPEEXDecoder allocateSPEEXDecoder()
	{
		return new SPEEXDecoder();
	}
	
	/**
	 * Free SPEEXDecoder
	 * 
	 * @param decoder
	 */
	public static void freeSPEEXDecoder(SPEEXDecoder decoder)
	{
		// Nothing to do
	}

	/**
	 * Dispatches on the concrete type; null or an unknown type is ignored.
	 */
	public static void freeDecoder(Decoder decoder)
	{
		if (decoder instanceof HQVQDecoder)
			freeHQVQDecoder((HQVQDecoder)decoder);
		else if (decoder instanceof AMBE34Decoder)
			freeAMBE34Decoder((AMBE34Decoder)decoder);
		else if (decoder instanceof OPUSDecoder)
			freeOPUSDecoder((OPUSDecoder)decoder);
		else if (decoder instanceof G711ALawDecoder)
			freeG711ALawDecoder((G711ALawDecoder)decoder);
		else if (decoder instanceof G711ULawDecoder)
			freeG711ULawDecoder((G711ULawDecoder)decoder);
		else if (decoder instanceof SPEEXDecoder)
			freeSPEEXDecoder((SPEEXDecoder)decoder);
	}

	public static void freeEncoder(Encoder encoder)
	{
		if (encoder instanceof OPUSEncoder)
			freeOPUSEncoder((OPUSEncoder)encoder);
	}
}
