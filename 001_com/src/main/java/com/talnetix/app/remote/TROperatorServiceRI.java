package com.talnetix.app.remote;

import com.talnetix.base.exception.SecurityException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote interface of the operator/administration service (implemented by TROperatorServiceImpl,
 * looked up through TRRemoteUtility).
 */
public interface TROperatorServiceRI extends Remote {
	void shutdownForUpgrade(String securityKey) throws SecurityException, RemoteException;
	void resetPasswords(String securityKey) throws SecurityException, RemoteException;
	void eraseAllRecordings(String securityKey) throws SecurityException, RemoteException;
	void restoreFactoryDefaults(String securityKey) throws SecurityException, RemoteException;
	void setModel(int model, String securityKey) throws SecurityException, RemoteException;
}
