package com.talnetix.app.remote;

import com.talnetix.base.exception.SecurityException;
import com.talnetix.base.exception.TooManySessionsException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote interface of the remote playback service (implemented by TRPlayServiceImpl,
 * looked up through TRRemoteUtility).
 */
public interface TRPlayServiceRI extends Remote {
	String startRemotePlayback(String securityKey, InetSocketAddress socketAddress, String[] filePaths) throws IOException, TooManySessionsException, SecurityException, RemoteException;
	void stopRemotePlayback(String securityKey, String sessionKey) throws SecurityException, RemoteException;
	void play(String securityKey, String sessionKey) throws SecurityException, RemoteException;
	void play(String securityKey, String sessionKey, long time) throws SecurityException, RemoteException;
	void stop(String securityKey, String sessionKey) throws SecurityException, RemoteException;
	void pause(String securityKey, String sessionKey) throws SecurityException, RemoteException;
	long getOverallDuration(String securityKey, String sessionKey) throws SecurityException, RemoteException;
	void jumpToAbsoluteTime(String securityKey, String sessionKey, long time) throws SecurityException, RemoteException;
	long getCurrentAbsoluteTime(String securityKey, String sessionKey) throws SecurityException, RemoteException;
}
