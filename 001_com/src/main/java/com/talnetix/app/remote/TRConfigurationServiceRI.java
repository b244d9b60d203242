package com.talnetix.app.remote;

import com.talnetix.base.settings.AgentConfiguration;
import com.talnetix.base.settings.AnalogChannelSettings;
import com.talnetix.base.settings.AutoArchiveSettings;
import com.talnetix.base.settings.ChannelConfiguration;
import com.talnetix.base.settings.ExtensionConfiguration;
import com.talnetix.base.settings.GeneralSettings;
import com.talnetix.base.settings.ISDNProviderSettings;
import com.talnetix.base.settings.InetInterface;
import com.talnetix.base.settings.InetSettings;
import com.talnetix.base.settings.InternalDialPlan;
import com.talnetix.base.settings.LicenseSettings;
import com.talnetix.base.settings.ManualArchiveSettings;
import com.talnetix.base.settings.RecentCallsSettings;
import com.talnetix.base.settings.RecordingServiceProviderSettings;
import com.talnetix.base.settings.RemoteManagerSettings;
import com.talnetix.base.settings.ReplicatorSettings;
import com.talnetix.base.settings.SMDRCollectorSettings;
import com.talnetix.base.settings.SNMPSettings;
import com.talnetix.base.settings.SearchArchiveSettings;
import com.talnetix.base.settings.SessionSettings;
import com.talnetix.base.settings.SignallingIDMap;
import com.talnetix.base.settings.SnifferProviderSettings;
import com.talnetix.base.settings.TimeDateSettings;

import java.rmi.Remote;

/**
 * Remote interface of the configuration service (implemented by TRConfigurationServiceImpl,
 * looked up through TRRemoteUtility).
 */
public interface TRConfigurationServiceRI extends Remote {
	AgentConfiguration getAgentConfiguration(String securityKey) throws com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	void setAgentConfiguration(String securityKey, AgentConfiguration cfg) throws com.talnetix.base.exception.InvalidSettingsException, com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	AutoArchiveSettings getAutoArchiveSettings(String securityKey) throws com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	void setAutoArchiveSettings(String securityKey, AutoArchiveSettings cfg) throws com.talnetix.base.exception.InvalidSettingsException, com.talnetix.base.exception.SecurityException, com.talnetix.base.exception.BusyException, java.rmi.RemoteException;
	ChannelConfiguration getChannelConfiguration(String securityKey) throws com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	void setAnalogChannelConfiguration(String securityKey, AnalogChannelSettings[] cfg) throws com.talnetix.base.exception.InvalidSettingsException, com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	ExtensionConfiguration getExtensionConfiguration(String securityKey) throws com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	void setExtensionConfiguration(String securityKey, ExtensionConfiguration cfg) throws com.talnetix.base.exception.InvalidSettingsException, com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	GeneralSettings getGeneralSettings(String securityKey) throws com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	void setGeneralSettings(String securityKey, GeneralSettings cfg) throws com.talnetix.base.exception.InvalidSettingsException, com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	String getDefaultGateway(String securityKey) throws com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	void setDefaultGateway(String securityKey, String gatewayIpAddress) throws com.talnetix.base.exception.InvalidSettingsException, com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	String getHostName(String securityKey) throws com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	void setHostName(String securityKey, String hostName) throws com.talnetix.base.exception.InvalidSettingsException, com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	String[] getNameServers(String securityKey) throws com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	void setNameServer(String securityKey, String nameServer) throws com.talnetix.base.exception.InvalidSettingsException, com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	InetSettings getInetSettings(String securityKey) throws com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	void setInetSettings(String securityKey, InetSettings cfg) throws com.talnetix.base.exception.InvalidSettingsException, com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	void setInetSettings(String securityKey, InetSettings cfg, String gatewayIpAddress) throws com.talnetix.base.exception.InvalidSettingsException, com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	void setInetInterface(String securityKey, InetInterface cfg) throws com.talnetix.base.exception.InvalidSettingsException, com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	InternalDialPlan getInternalDialPlan(String securityKey) throws com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	void setInternalDialPlan(String securityKey, InternalDialPlan cfg) throws com.talnetix.base.exception.InvalidSettingsException, com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	ISDNProviderSettings getISDNProviderSettings(String securityKey) throws com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	void setISDNProviderSettings(String securityKey, ISDNProviderSettings cfg) throws com.talnetix.base.exception.InvalidSettingsException, com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	LicenseSettings getLicenseSettings(String securityKey) throws com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	String getLicenseHardwareKey(String securityKey) throws com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	void setLicenseSettings(String securityKey, LicenseSettings cfg) throws com.talnetix.base.exception.InvalidSettingsException, com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	ManualArchiveSettings getManualArchiveSettings(String securityKey) throws com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	void setManualArchiveSettings(String securityKey, ManualArchiveSettings cfg) throws com.talnetix.base.exception.InvalidSettingsException, com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	RecentCallsSettings getRecentCallsSettings(String securityKey) throws com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	void setRecentCallsSettings(String securityKey, RecentCallsSettings cfg) throws com.talnetix.base.exception.InvalidSettingsException, com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	RemoteManagerSettings getRemoteManagerSettings(String securityKey) throws com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	void setRemoteManagerSettings(String securityKey, RemoteManagerSettings cfg) throws com.talnetix.base.exception.InvalidSettingsException, com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	SearchArchiveSettings getSearchArchiveSettings(String securityKey) throws com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	void setSearchArchiveSettings(String securityKey, SearchArchiveSettings cfg) throws com.talnetix.base.exception.InvalidSettingsException, com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	SessionSettings getSessionSettings(String securityKey) throws com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	void setSessionSettings(String securityKey, SessionSettings cfg) throws com.talnetix.base.exception.InvalidSettingsException, com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	SignallingIDMap getSignallingIDMap(String securityKey) throws com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	void setSignallingIDMap(String securityKey, SignallingIDMap cfg) throws com.talnetix.base.exception.InvalidSettingsException, com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	SMDRCollectorSettings getSMDRCollectorSettings(String securityKey) throws com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	void setSMDRCollectorSettings(String securityKey, SMDRCollectorSettings cfg) throws com.talnetix.base.exception.InvalidSettingsException, com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	SnifferProviderSettings getSnifferProviderSettings(String securityKey) throws com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	void setSnifferProviderSettings(String securityKey, SnifferProviderSettings cfg) throws com.talnetix.base.exception.InvalidSettingsException, com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	RecordingServiceProviderSettings getRecordingServiceProviderSettings(String securityKey) throws com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	void setRecordingServiceProviderSettings(String securityKey, RecordingServiceProviderSettings cfg) throws com.talnetix.base.exception.InvalidSettingsException, com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	SNMPSettings getSNMPSettings(String securityKey) throws com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	void setSNMPSettings(String securityKey, SNMPSettings cfg) throws com.talnetix.base.exception.InvalidSettingsException, com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	ReplicatorSettings getReplicatorSettings(String securityKey) throws com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	void setReplicatorSettings(String securityKey, ReplicatorSettings cfg) throws com.talnetix.base.exception.InvalidSettingsException, com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	TimeDateSettings getTimeDateSettings(String securityKey) throws com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	void setTimeDateSettings(String securityKey, TimeDateSettings cfg) throws com.talnetix.base.exception.InvalidSettingsException, com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	void zipSettings(String securityKey) throws com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	void unzipAndLoadSettings(String securityKey) throws com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
	void removeTemporySettingsFile(String securityKey) throws com.talnetix.base.exception.SecurityException, java.rmi.RemoteException;
}
