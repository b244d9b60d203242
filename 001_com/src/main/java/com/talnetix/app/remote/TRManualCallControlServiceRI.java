package com.talnetix.app.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote interface of the manual call control service (implemented by TRManualCallControlServiceImpl,
 * looked up through TRRemoteUtility).
 */
public interface TRManualCallControlServiceRI extends Remote
{
   void startCall(String securityKey, int channelNumber) throws com.talnetix.base.exception.SecurityException, RemoteException;
   void terminateCall(String securityKey, int channelNumber) throws com.talnetix.base.exception.SecurityException, RemoteException;
}
