package com.talnetix.app.remote;

import com.talnetix.app.bom.Smdr;
import com.talnetix.base.exception.SecurityException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote interface of the SMDR service (implemented by TRSmdrServiceImpl,
 * looked up through TRRemoteUtility).
 */
public interface TRSmdrServiceRI extends Remote {
	String[] getCollected(String securityKey) throws SecurityException, RemoteException;
	String getLastCollected(String securityKey) throws SecurityException, RemoteException;
	Smdr parse(String securityKey, String smdr) throws SecurityException, RemoteException;
}
