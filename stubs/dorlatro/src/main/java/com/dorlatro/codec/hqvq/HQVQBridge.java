package com.dorlatro.codec.hqvq;

/**
 * STAND-IN for the proprietary HQVQ native codec bridge (a JNI library like USB3KBridge), which
 * cannot be had here. It reports the library available and initialised, so the code's HQVQ paths
 * run; its HQVQDecoder gives silence of the right length.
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
		return true;
	}

	public static String getLinkError()
	{
		return LINK_ERROR;
	}

	private HQVQBridge()
	{
	}

	/**
	 * @return always true: there is no native codec to initialise
	 */
	public boolean initialize()
	{
		return true;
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
