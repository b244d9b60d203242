package com.talnetix.app.remote;

import com.talnetix.app.bom.Recording;
import com.talnetix.base.exception.MonitoringDisabledException;
import com.talnetix.base.exception.TooManySessionsException;

import java.net.InetSocketAddress;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

/**
 * Remote interface of the live monitoring service (implemented by TRMonitorServiceImpl,
 * looked up through TRRemoteUtility).
 */
public interface TRMonitorServiceRI extends Remote
{
   List getActiveRecordings(String securityKey) throws com.talnetix.base.exception.SecurityException, RemoteException;
   Recording getYoungestActiveRecording(String securityKey) throws com.talnetix.base.exception.SecurityException, RemoteException;
   Recording getOldestActiveRecording(String securityKey) throws com.talnetix.base.exception.SecurityException, RemoteException;
   void startRemoteMonitor(String securityKey, int channelNumber, InetSocketAddress socketAddress) throws TooManySessionsException, MonitoringDisabledException, com.talnetix.base.exception.SecurityException, RemoteException;
   void stopRemoteMonitor(String securityKey, int channelNumber, InetSocketAddress socketAddress) throws com.talnetix.base.exception.SecurityException, RemoteException;
   void annotateRecording(String securityKey, int channelNumber, String note) throws com.talnetix.base.exception.SecurityException, RemoteException;
   void annotateRecordings(String securityKey, int[] channelNumbers, String note) throws com.talnetix.base.exception.SecurityException, RemoteException;
   void flagRecording(String securityKey, int channelNumber, boolean isTag, boolean isLock) throws com.talnetix.base.exception.SecurityException, RemoteException;
   void flagRecordings(String securityKey, int[] channelNumbers, boolean isTag, boolean isLock) throws com.talnetix.base.exception.SecurityException, RemoteException;
}
