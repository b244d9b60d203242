package com.talnetix.app.remote;

import com.talnetix.app.bom.ChannelStatus;
import com.talnetix.app.bom.SecurityKey;
import com.talnetix.app.bom.SystemStatus;
import com.talnetix.base.exception.SecurityException;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

/**
 * Remote interface of the system status, log-on and shutdown service (implemented by TRSystemServiceImpl,
 * looked up through TRRemoteUtility).
 */
public interface TRSystemServiceRI extends Remote {
	void ping() throws RemoteException;
	SecurityKey logon(String pin, String userName) throws SecurityException, RemoteException;
	SystemStatus getSystemStatus(String securityKey) throws SecurityException, RemoteException;
	ChannelStatus[] getChannelsStatus(String securityKey) throws SecurityException, RemoteException;
	int getRecorderID(String securityKey) throws SecurityException, RemoteException;
	String getTime(String securityKey) throws SecurityException, RemoteException;
	void shutdown(String securityKey) throws SecurityException, RemoteException;
	void restart(String securityKey) throws SecurityException, RemoteException;
	Vector getJLogEntries(String securityKey, int logEntryCnt) throws IOException, SecurityException, RemoteException;
	Vector getCLogEntries(String securityKey, int logEntryCnt) throws IOException, SecurityException, RemoteException;
	void removeSmdrParser(String securityKey, String parserName) throws SecurityException, RemoteException;
}
