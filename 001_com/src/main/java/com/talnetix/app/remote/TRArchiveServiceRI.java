package com.talnetix.app.remote;

import com.talnetix.base.exception.SecurityException;
import com.talnetix.base.search.SearchCriteria;
import com.talnetix.base.settings.ArchiveCallsType;
import com.talnetix.base.settings.ArchiveDeviceType;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote interface of the archive and replication service (implemented by TRArchiveServiceImpl,
 * looked up through TRRemoteUtility).
 */
public interface TRArchiveServiceRI extends Remote {
	boolean startArchive(String securityKey, ArchiveCallsType archType, ArchiveDeviceType archiveDevice, boolean deleteUnarchivedRecordings, boolean archiveManuallyPicked, SearchCriteria searchCriteria) throws SecurityException, RemoteException;
	void cancelArchive(String securityKey) throws SecurityException, RemoteException;
	String getArchiveStatus(String securityKey) throws SecurityException, RemoteException;
	void startExternalArchive(String securityKey) throws SecurityException, RemoteException;
	void endExternalArchive(String securityKey) throws SecurityException, RemoteException;
	boolean startReplication(String securityKey, boolean syncAfterStart) throws SecurityException, RemoteException;
	boolean stopReplication(String securityKey, boolean syncBeforeStop, boolean deleteReplicaAfterStop) throws SecurityException, RemoteException;
	void syncReplica(String securityKey) throws SecurityException, RemoteException;
	String[] getReplicatorStatus(String securityKey) throws SecurityException, RemoteException;
}
