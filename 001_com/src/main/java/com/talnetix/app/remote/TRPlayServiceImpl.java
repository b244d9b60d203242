/*
 * Remote playback of recording files for any caller authorized at USER level, published over RMI.
 * startRemotePlayback hands the target host, port and file list to the PlaybackClientManager
 * singleton and returns the session key it produces. Every later call takes that session key and
 * looks up the matching RemotePlaybackClient to play, pause, stop, jump or read times. When no
 * client is found for a key, the control calls do nothing and the time getters return 0, so the
 * caller gets no error. stopRemotePlayback ends the session by passing the key to the manager.
 */
package com.talnetix.app.remote;

import com.talnetix.app.bom.SecurityLevelType;
import com.talnetix.base.exception.SecurityException;
import com.talnetix.base.exception.TooManySessionsException;
import com.talnetix.base.security.SecurityMgr;
import com.talnetix.dom.player.PlaybackClientManager;
import com.talnetix.dom.player.RemotePlaybackClient;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TRPlayServiceImpl extends UnicastRemoteObject implements
		TRPlayServiceRI {

	private static final long serialVersionUID = -4391480666025924700L;

	private static Logger logger = LoggerFactory.getLogger("com.talnetix.app.remote");

	public TRPlayServiceImpl(int port) throws RemoteException {
		super(port);
	}
	
	/**
	 * Returns the session key that the later control calls need. A null or empty filePaths array
	 * fails with a RemoteException. The socket address is checked for null only when at least one
	 * path is given.
	 */
	public String startRemotePlayback(String securityKey, InetSocketAddress socketAddress,
			String[] filePaths) throws IOException, TooManySessionsException, SecurityException,
			RemoteException {
		
		String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
		logger.info("Remote user " + user
				+ " initiating remote play of recordings");
		if ((filePaths != null) && (filePaths.length > 0)) {
			if (socketAddress == null) {
				String error = "Request does not specify remote socket address";
				logger.error(error);
				throw new RemoteException(error);
			}
			
			logger.info("Initaiting play of recordings to "
					+ socketAddress.toString());
			
			logger.info("Will play recordings: "
					+ socketAddress.toString());
			// Each requested path is logged on its own line before playback starts.
			for (int idx = 0; idx < filePaths.length; idx++)
				logger.info(filePaths[idx]);
			
			// The manager receives the host as address text plus the port, not the
			// InetSocketAddress itself. IOException and TooManySessionsException from the manager
			// reach the remote caller unchanged.
			return PlaybackClientManager.getInstance().startRemotePlayback(socketAddress.getAddress().getHostAddress(), socketAddress.getPort(), filePaths);
		}
		
		String error = "Request does not specify path of recordings files";
		logger.error(error);
		throw new RemoteException(error);
	}

	public void stopRemotePlayback(String securityKey, String sessionKey) throws SecurityException, RemoteException {
		
		String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
		logger.info("Remote user " + user
				+ " ceasing remote play of recordings");
		
		// The session key goes to the manager without any lookup here, so handling of unknown keys
		// is left to PlaybackClientManager.
		PlaybackClientManager.getInstance().stopRemotePlayback(sessionKey);
	}

	public void play(String securityKey, String sessionKey) throws SecurityException, RemoteException {
		String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
		logger.info("Remote user " + user
				+ " playing recordings");
		
		// An unknown or ended session key yields null, and the request is then dropped silently.
		RemotePlaybackClient client = PlaybackClientManager.getInstance().getRemotePlaybackClient(sessionKey);
		if (client != null)
			client.play();
	}

	/**
	 * Same as play(), but tells the client the position to start from; the value passes through
	 * unchanged.
	 */
	public void play(String securityKey, String sessionKey, long time) throws SecurityException, RemoteException {
		String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
		logger.info("Remote user " + user
				+ " playing recordings from time " + time);
		
		RemotePlaybackClient client = PlaybackClientManager.getInstance().getRemotePlaybackClient(sessionKey);
		if (client != null)
			client.play(time);
	}

	public void stop(String securityKey, String sessionKey) throws SecurityException, RemoteException {
		String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
		logger.info("Remote user " + user
				+ " stopped playing recordings");
		
		RemotePlaybackClient client = PlaybackClientManager.getInstance().getRemotePlaybackClient(sessionKey);
		if (client != null)
			client.stop();
	}

	public void pause(String securityKey, String sessionKey) throws SecurityException, RemoteException {
		String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
		logger.info("Remote user " + user
				+ " paused playing recordings");
		
		RemotePlaybackClient client = PlaybackClientManager.getInstance().getRemotePlaybackClient(sessionKey);
		if (client != null)
			client.pause();
	}

	/**
	 * Returns the client's getLengthMs value, or 0 for an unknown session, which the caller cannot
	 * tell apart from an empty recording.
	 */
	public long getOverallDuration(String securityKey, String sessionKey) throws SecurityException, RemoteException {
		String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
		logger.info("Remote user " + user
				+ " got play duration of recordings");
		
		RemotePlaybackClient client = PlaybackClientManager.getInstance().getRemotePlaybackClient(sessionKey);
		if (client != null)
			return client.getLengthMs();
		
		return 0;
	}

	/**
	 * Returns the client's overall start time, or 0 when the session key matches no client.
	 */
	public long getAbsoluteStartTime(String securityKey, String sessionKey) throws SecurityException, RemoteException {
		String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
		logger.info("Remote user " + user
				+ " got absolute start time of recordings");
		
		RemotePlaybackClient client = PlaybackClientManager.getInstance().getRemotePlaybackClient(sessionKey);
		if (client != null)
			return client.getOverallStartTime();
		
		return 0;
	}

	/**
	 * Moves playback of the session to the given absolute time; an unknown session key is ignored.
	 */
	public void jumpToAbsoluteTime(String securityKey, String sessionKey, long time)
			throws SecurityException, RemoteException {
		String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
		logger.info("Remote user " + user
				+ " moving to play time " + time);
		
		RemotePlaybackClient client = PlaybackClientManager.getInstance().getRemotePlaybackClient(sessionKey);
		if (client != null)
			client.jumpToAbsoluteTime(time);
	}

	/**
	 * Reports where playback currently is as an absolute time, with 0 meaning no client was found
	 * for the key.
	 */
	public long getCurrentAbsoluteTime(String securityKey, String sessionKey) throws SecurityException, RemoteException {
		String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
		logger.info("Remote user " + user
				+ " got absolute play time of recordings");
		
		RemotePlaybackClient client = PlaybackClientManager.getInstance().getRemotePlaybackClient(sessionKey);
		if (client != null)
			return client.getCurrentAbsoluteTime();
		
		return 0;
	}
}
