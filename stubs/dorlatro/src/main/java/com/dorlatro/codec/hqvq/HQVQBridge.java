package com.dorlatro.codec.hqvq;

/**
 * STAND-IN for the proprietary HQVQ native codec bridge (a JNI library like USB3KBridge), which
 * is not available. The library is never available here: isLibAvailable() is false, so
 * CodecUtility reports HQVQ as not ready and allocates no HQVQ decoder.
 */
public class HQVQBridge
{
	private static final String LINK_ERROR = "HQVQ native library is not available (stand-in)";

	private static HQVQBridge instance = new HQVQBridge();

	public static HQVQBridge getInstance()
	{
		return instance;
	}

	public static boolean isLibAvailable()
	{
		return false;
	}

	public static String getLinkError()
	{
		return LINK_ERROR;
	}

	private HQVQBridge()
	{
	}

	/**
	 * @return always false: there is no native codec to initialise
	 */
	public boolean initialize()
	{
		return false;
	}

	public String getInitError()
	{
		return LINK_ERROR;
	}

	public boolean shutdown()
	{
		return true;
	}
}
