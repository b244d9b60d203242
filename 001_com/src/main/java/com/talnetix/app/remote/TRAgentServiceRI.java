package com.talnetix.app.remote;

import com.talnetix.base.exception.SecurityException;
import com.talnetix.base.settings.AgentConfiguration;
import com.talnetix.base.settings.ExtensionRecordingSettings;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote interface of the record-on-demand agent service (implemented by TRAgentServiceImpl,
 * looked up through TRRemoteUtility).
 */
public interface TRAgentServiceRI extends Remote {
	boolean isAuthorizedAgent(String agentName, String pin) throws RemoteException;
	LoginReturn logon(String pin, String agentName, String agentPassword, String extension) throws SecurityException, RemoteException;
	boolean logout(String securityKey, String agentName, String extension) throws SecurityException, RemoteException;
	void addNote(String securityKey, String extension, String note) throws SecurityException, RemoteException;
	ExtensionRecordingSettings getExtensionSettings(String securityKey, String extension) throws SecurityException, RemoteException;
	AgentConfiguration getAgentConfiguration(String securityKey) throws SecurityException, RemoteException;
	void toggleRecording(String securityKey, String extension) throws SecurityException, RemoteException;
}
