package com.talnetix.app.remote;

import com.talnetix.app.bom.Recording;
import com.talnetix.base.exception.DbBusyException;
import com.talnetix.base.search.SearchCriteria;
import com.talnetix.base.search.SearchRangeResult;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

/**
 * Remote interface of the recording database service (implemented by TRDatabaseServiceImpl,
 * looked up through TRRemoteUtility).
 */
public interface TRDatabaseServiceRI extends Remote
{
   void rebuildDatabase(String securityKey) throws com.talnetix.base.exception.SecurityException, RemoteException;
   String getRebuildStatus(String securityKey) throws com.talnetix.base.exception.SecurityException, RemoteException;
   SearchRangeResult getSearchRangeResult(String securityKey, SearchCriteria criteria) throws DbBusyException, com.talnetix.base.exception.SecurityException, RemoteException;
   List getMatchingRecordings(String securityKey, SearchCriteria criteria) throws DbBusyException, com.talnetix.base.exception.SecurityException, RemoteException;
   Recording getOldestRecording(String securityKey) throws DbBusyException, com.talnetix.base.exception.SecurityException, RemoteException;
   Recording getYoungestRecording(String securityKey) throws DbBusyException, com.talnetix.base.exception.SecurityException, RemoteException;
   List getDateExtensionCriteria(String securityKey) throws DbBusyException, com.talnetix.base.exception.SecurityException, RemoteException;
   List getExtensionDateCriteria(String securityKey) throws DbBusyException, com.talnetix.base.exception.SecurityException, RemoteException;
   void addNote(String securityKey, Recording rec) throws DbBusyException, com.talnetix.base.exception.SecurityException, RemoteException;
   List getResultList(String securityKey, String jpql) throws DbBusyException, com.talnetix.base.exception.SecurityException, RemoteException;
   List getResultList(String securityKey, long startRow, int pageSize, String jpql) throws DbBusyException, com.talnetix.base.exception.SecurityException, RemoteException;
   Object getSingleResult(String securityKey, String jpql) throws DbBusyException, com.talnetix.base.exception.SecurityException, RemoteException;
   int executeUpdate(String securityKey, String jpql) throws DbBusyException, com.talnetix.base.exception.SecurityException, RemoteException;
}
