package com.talnetix.app.remoteui.playback;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers, for this session, which network shares are attached and the local drive (or mount
 * point) each is attached to, keyed by the share's path.
 */
public class NetworkShareState
{
	private static NetworkShareState sInstance = new NetworkShareState();

	private Map localDrives = new HashMap();

	private NetworkShareState()
	{
	}

	public static NetworkShareState getInstance()
	{
		return sInstance;
	}

	/**
	 * @return the local drive of the share, or null when it is not attached
	 */
	public synchronized String getLocalDrive(String nsPath)
	{
		return (String) localDrives.get(nsPath);
	}

	public synchronized void addLocalDrive(String nsPath, String localDrive)
	{
		localDrives.put(nsPath, localDrive);
	}

	public synchronized void removeLocalDrive(String nsPath)
	{
		localDrives.remove(nsPath);
	}
}
