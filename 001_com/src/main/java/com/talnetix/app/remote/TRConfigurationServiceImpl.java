/*
 * Serves the recorder's configuration over RMI. Most remote calls first authorize the security key
 * at admin level and log the returned user name, then read or write one settings group. Most
 * groups are stored through the EmbeddedDB singleton, while host name, DNS, interface and clock
 * changes go to NetworkService and SystemInfo. Setters reject a null configuration, then run the
 * private validators before anything is stored: IP syntax, whether an address belongs to one of
 * this host's interfaces, and whether an archive network share can be mounted. A few writes depend
 * on order: a Recorder ID change stops and restarts the recorder, a time change is bracketed by
 * timeAboutToChange and timeChangeCompleted, and interface changes run on a background thread that
 * the caller does not wait for.
 */
package com.talnetix.app.remote;

import com.talnetix.app.RecorderApp;
import com.talnetix.app.bom.SecurityLevelType;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.services.NetworkService;
import com.talnetix.app.services.RecordingService;
import com.talnetix.base.settings.AgentConfiguration;
import com.talnetix.base.settings.AnalogChannelSettings;
import com.talnetix.base.settings.ArchiveDeviceType;
import com.talnetix.base.settings.ArchiveSettings;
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
import com.talnetix.base.settings.NetworkShareType;
import com.talnetix.base.settings.RecentCallsSettings;
import com.talnetix.base.settings.RecordingServiceProviderSettings;
import com.talnetix.base.settings.RemoteManagerSettings;
import com.talnetix.base.settings.ReplicatorSettings;
import com.talnetix.base.settings.RtpStreamPairServiceSettings;
import com.talnetix.base.settings.RtpStreamServiceSettings;
import com.talnetix.base.settings.RtspMediaServerSettings;
import com.talnetix.base.settings.SMDRCollectorSettings;
import com.talnetix.base.settings.SMDRCollectorType;
import com.talnetix.base.settings.SNMPSettings;
import com.talnetix.base.settings.SearchArchiveSettings;
import com.talnetix.base.settings.SessionSettings;
import com.talnetix.base.settings.SignallingIDMap;
import com.talnetix.base.settings.SipMediaServerSettings;
import com.talnetix.base.settings.SnifferClientConnectionType;
import com.talnetix.base.settings.SnifferProviderSettings;
import com.talnetix.base.settings.TimeDateSettings;
import com.talnetix.base.settings.VrpServiceSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.base.util.DateTimeFormatter;
import com.talnetix.dom.recorder.RecorderStartMgr;
import com.talnetix.dom.status.RecorderStatusMgr;
import com.talnetix.os.NetworkInfo;
import com.talnetix.os.SystemInfo;
import com.talnetix.tech.util.SimpleHexAddressEncrypter;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Exported on the port given to the constructor through UnicastRemoteObject. Its only fields are
 * static, so calls share state only through the singletons they delegate to. RMI may dispatch
 * calls on several threads at once.
 */
public class TRConfigurationServiceImpl extends UnicastRemoteObject implements TRConfigurationServiceRI {

	private static final long serialVersionUID = -7125341688068265238L;

	private static Logger logger = LoggerFactory.getLogger("com.talnetix.app.remote");

	/**
	 * Proves that a network-share archive target is reachable by mounting it once and unmounting
	 * it again. Auto, manual and search archive setters call it before storing. Any other device
	 * type returns at once without checks, so local archive targets are never probed.
	 */
	private void checkNetworkShare(ArchiveSettings cfg) throws com.talnetix.base.exception.InvalidSettingsException {

		if ( cfg.getDeviceType() != ArchiveDeviceType.NETWORK_SHARE.getType() ) {

			return;
		}
		// The same fixed mount point is used for every probe. That is why the share is unmounted
		// straight after mounting, leaving the path free for the next check.
		String LOCAL_MNT_POINT = "/mnt/archiver";
		try {

			// Only the Windows and NFS share types trigger a mount; Windows shares also pass the
			// configured user name and password. For any other share type nothing is mounted, the
			// unmount below is still attempted, and the check passes.
			if ( cfg.getNsType() == NetworkShareType.WIN.getType() ) {

				com.talnetix.os.SystemInfo.getInstance().mountWinShare(cfg.getNsPath(),
					LOCAL_MNT_POINT, cfg.getNsUserName(), cfg.getNsPassword());
			} else if ( cfg.getNsType() == NetworkShareType.NFS.getType() ) {

				com.talnetix.os.SystemInfo.getInstance().mountNfsShare(cfg.getNsPath(), LOCAL_MNT_POINT);
			}
			// A failed unmount is swallowed, so the outcome depends only on whether the mount
			// succeeded.
			try {
				com.talnetix.os.SystemInfo.getInstance().unMountShare(LOCAL_MNT_POINT);
			} catch ( com.talnetix.base.exception.SettingsUpdateException e ) {}
		} catch ( com.talnetix.base.exception.SettingsUpdateException e ) {

			// Only a mount failure reaches here; it is rethrown as InvalidSettingsException with
			// the mount error as cause, and the settings are then not stored.
			String error = "Network share is not reachable";
			logger.error(error);
			throw new com.talnetix.base.exception.InvalidSettingsException(error, e);
		}
	}

	/**
	 * Checks the interface's IP address. An empty or 0.0.0.0 address counts as unset, which an
	 * interface used by RMI, SNMP or VoIP recording may not be.
	 */
	private void checkInterfaceAddress(InetInterface ii) throws com.talnetix.base.exception.InvalidSettingsException {

		// Works on a local copy of the address, so the normalisation to null below never changes
		// the interface object itself.
		String ipAddress = ii.getIpAddress();

		if ( ipAddress != null ) {

			if ( "".compareTo(ipAddress) == 0
				|| "0.0.0.0".compareTo(ipAddress) == 0 ) {

				ipAddress = null;
			} else {
				// Any other value must resolve through InetAddress, or InvalidSettingsException is
				// thrown before the mandatory test is reached.
				checkIpAddress(ipAddress);
			}
		}

		// A missing address is accepted for an interface whose isIPMandatory is false. A mandatory
		// interface must carry a real, resolvable address.
		if ( ipAddress == null && ii.isIPMandatory() == true ) {

			String error = "Must set a valid IP address for interface that is used by RMI, SNMP or VoIP Recording services";
			logger.error(error);
			throw new com.talnetix.base.exception.InvalidSettingsException(error);
		}
	}

	/**
	 * Plain syntax or resolution check with no multicast requirement; most validators in this
	 * class use this form.
	 */
	private void checkIpAddress(String ipAddress) throws com.talnetix.base.exception.InvalidSettingsException {

		checkIpAddress(ipAddress, false);
	}

	private void checkIpAddress(String ipAddress, boolean multicastCheck)
		throws com.talnetix.base.exception.InvalidSettingsException {

		try {
			// InetAddress.getByName parses a numeric literal without a lookup and resolves a name
			// through DNS. A null or empty argument yields the loopback address and does not
			// throw. That is why the setters also check, through isMyIpAddress, that an address
			// belongs to this host.
			InetAddress ia = InetAddress.getByName(ipAddress);
			if ( multicastCheck && !ia.isMulticastAddress() ) {

				String error = "Request does not specify a valid multicast IP address";
				logger.error(error);
				throw new com.talnetix.base.exception.InvalidSettingsException(error);
			}
		} catch ( UnknownHostException e ) {

			// Resolution failure is logged with its cause and surfaced as
			// InvalidSettingsException, so callers handle bad syntax and unknown names the same
			// way.
			String error = "Request does not specify a valid IP address";
			logger.error(error, e);
			throw new com.talnetix.base.exception.InvalidSettingsException(error, e);
		}
	}

	/**
	 * Decides whether an address string belongs to this host by textual comparison against the
	 * interface list from NetworkService. No resolution is done, so a host name or a differently
	 * written form of a local address does not match. Null returns false at once.
	 */
	private boolean isMyIpAddress(String ipAddress) {

		if ( ipAddress == null ) return false;
		boolean myIpMatch = false;
		List inetList = NetworkService.getInstance().getInetInterfaces();
		for ( int idx = 0; idx < inetList.size(); idx++ ) {

			com.talnetix.base.settings.InetInterface inet = (com.talnetix.base.settings.InetInterface) inetList.get(idx);
			if ( inet.getIpAddress() != null ) {

				myIpMatch = (inet.getIpAddress().compareTo(ipAddress) == 0);
			}
			if ( myIpMatch == true ) break;
		}
		return myIpMatch;
	}

	/**
	 * Passes the port to UnicastRemoteObject, which exports this object at construction; an export
	 * failure surfaces as RemoteException.
	 */
	public TRConfigurationServiceImpl(int port) throws java.rmi.RemoteException {

		super(port);
	}

	/**
	 * Getters follow one pattern: authorizeUser throws SecurityException for a key without admin
	 * rights, otherwise returns the user name for the audit log, and the stored object is returned
	 * as EmbeddedDB gives it.
	 */
	public AgentConfiguration getAgentConfiguration(String securityKey)
		throws com.talnetix.base.exception.SecurityException, java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " obtained Agent Configuration");

		return EmbeddedDB.getInstance().getAgentConfiguration();
	}

	public void setAgentConfiguration(String securityKey, AgentConfiguration cfg)
		throws com.talnetix.base.exception.InvalidSettingsException,
		com.talnetix.base.exception.SecurityException,
		java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " updating Agent Configuration");

		// Setters reject a null configuration after authorization and logging, so the rejected
		// attempt still appears in the log under the user's name.
		if ( cfg == null ) {

			String error = "Request does not specify new configuration";
			logger.error(error);
			throw new com.talnetix.base.exception.InvalidSettingsException(error);
		}

		EmbeddedDB.getInstance().setAgentConfiguration(cfg);
	}

	public AutoArchiveSettings getAutoArchiveSettings(String securityKey)
		throws com.talnetix.base.exception.SecurityException, java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " obtained Auto Archive Settings");

		return EmbeddedDB.getInstance().getAutoArchiveSettings();
	}

	public void setAutoArchiveSettings(String securityKey, AutoArchiveSettings cfg)
		throws com.talnetix.base.exception.InvalidSettingsException,
		com.talnetix.base.exception.SecurityException,
		com.talnetix.base.exception.BusyException,
		java.rmi.RemoteException {

		// The archiving check runs before the security key is checked, so while archiving any
		// caller gets BusyException without authorization taking place.
		if ( RecorderStatusMgr.isArchiving() ) {

			throw new com.talnetix.base.exception.BusyException("Archiving in progress - try again later");
		}

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " updating Auto Archive Settings");

		if ( cfg == null ) {

			String error = "Request does not specify new configuration";
			logger.error(error);
			throw new com.talnetix.base.exception.InvalidSettingsException(error);
		}

		// Network-share targets are mounted as a test before the settings are written; a share
		// that cannot be mounted aborts the update.
		checkNetworkShare(cfg);

		EmbeddedDB.getInstance().setAutoArchiveSettings(cfg);
	}

	public ChannelConfiguration getChannelConfiguration(String securityKey)
		throws com.talnetix.base.exception.SecurityException, java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " obtained Channel Configuration");

		return EmbeddedDB.getInstance().getChannelConfiguration();
	}

	public void setAnalogChannelConfiguration(String securityKey, AnalogChannelSettings[] cfg)
		throws com.talnetix.base.exception.InvalidSettingsException,
		com.talnetix.base.exception.SecurityException,
		java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " updating Analog Channel Configuration");

		if ( cfg == null ) {

			String error = "Request does not specify new configuration";
			logger.error(error);
			throw new com.talnetix.base.exception.InvalidSettingsException(error);
		}

		// Copies the array into a list in the same order; a zero-length array gives an empty list,
		// which is passed on as is.
		List analogChannelList = new ArrayList(cfg.length);
		for ( int i = 0; i < cfg.length; i++ ) {

			analogChannelList.add(cfg[i]);
		}

		// Read-modify-write: only the analog part of the stored channel configuration is replaced,
		// and the rest of the object is written back as it was read.
		ChannelConfiguration channelConf = EmbeddedDB.getInstance().getChannelConfiguration();
		try {
			// The channel configuration rejects bad analog settings with IllegalArgumentException;
			// that is turned into InvalidSettingsException so nothing is written back.
			channelConf.setAnalogChannelSettings(analogChannelList);
		} catch ( IllegalArgumentException e ) {

			String error = "Invalid channel configuration";
			logger.error(error);
			throw new com.talnetix.base.exception.InvalidSettingsException(error, e);
		}

		EmbeddedDB.getInstance().setChannelConfiguration(channelConf);
	}

	public ExtensionConfiguration getExtensionConfiguration(String securityKey)
		throws com.talnetix.base.exception.SecurityException, java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " obtained Extension Configuration");

		return EmbeddedDB.getInstance().getExtensionConfiguration();
	}

	public void setExtensionConfiguration(String securityKey, ExtensionConfiguration cfg)
		throws com.talnetix.base.exception.InvalidSettingsException,
		com.talnetix.base.exception.SecurityException,
		java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " updating Extension Configuration");

		if ( cfg == null ) {

			String error = "Request does not specify new configuration";
			logger.error(error);
			throw new com.talnetix.base.exception.InvalidSettingsException(error);
		}

		EmbeddedDB.getInstance().setExtensionConfiguration(cfg);
	}

	public GeneralSettings getGeneralSettings(String securityKey)
		throws com.talnetix.base.exception.SecurityException, java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " obtained General Settings");

		return EmbeddedDB.getInstance().getGeneralSettings();
	}

	public void setGeneralSettings(String securityKey, GeneralSettings cfg)
		throws com.talnetix.base.exception.InvalidSettingsException,
		com.talnetix.base.exception.SecurityException,
		java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " updating General Settings");

		if ( cfg == null ) {

			String error = "Request does not specify new configuration";
			logger.error(error);
			throw new com.talnetix.base.exception.InvalidSettingsException(error);
		}

		// first change the Recorder ID
		GeneralSettings gs = EmbeddedDB.getInstance().getGeneralSettings();
		// The Recorder ID work runs only when the requested ID differs from the stored one;
		// otherwise the settings are saved directly below.
		if ( gs.getRecorderID() != cfg.getRecorderID() ) {

			logger.info("Remote user " + user + " changing Recorder ID to " + cfg.getRecorderID());

			// Each busy state makes the call fail with RemoteException before the recorder is
			// touched, in the order database rebuild, archiving, housekeeping, transcoding. The
			// recorder must also be in the recording state, otherwise the change is refused as
			// maintenance.
			if ( RecorderStatusMgr.isDatabaseRebuilding() ) {

				throw new java.rmi.RemoteException("DB rebuild in progress - try again later");
			}

			if ( RecorderStatusMgr.isArchiving() ) {

				throw new java.rmi.RemoteException("Archiving in progress - try again later");
			}

			if ( RecorderStatusMgr.isHouseKeeeping() ) {

				throw new java.rmi.RemoteException("Housekeeping in progress - try again later");
			}

			if ( RecorderStatusMgr.isTranscoding() ) {

				throw new java.rmi.RemoteException("Transcoding in progress - try again later");
			}

			if ( !RecorderStatusMgr.isRecording() ) {

				throw new java.rmi.RemoteException("Recorder maintenance in progress - try again later");
			}

			// The recorder is stopped while the ID is changed, and the finally block restarts it
			// whether or not setRecorderId succeeded.
			RecorderStartMgr.getInstance().stopRecorder();
			try {
				RecordingService.getInstance().setRecorderId(cfg.getRecorderID() + "");
			} catch ( com.talnetix.app.services.ServiceException e ) {

				// A service failure reports its cause's message to the remote caller, or a generic
				// text when there is no cause. Any other exception is logged as a database problem
				// first and then reported the same way.
				throw new java.rmi.RemoteException(
					( e.getCause() == null ) ? "Cannot change Recorder ID" : e.getCause().getMessage());
			} catch ( Exception e ) {

				logger.error("Unexpected DB problem", e);
				throw new java.rmi.RemoteException(
					( e.getCause() == null ) ? "Cannot change Recorder ID" : e.getCause().getMessage());
			} finally {
				RecorderStartMgr.getInstance().startRecorder();
			}
			// The status manager's ID is updated only after setRecorderId returned normally; a
			// failed change throws earlier, leaving both it and the stored general settings
			// unchanged.
			RecorderStatusMgr.setRecorderID(cfg.getRecorderID() + "");
		}

		// Reached only when the ID is unchanged or was changed without error, so a failed ID
		// change never stores the rest of the settings either.
		EmbeddedDB.getInstance().setGeneralSettings(cfg);
	}

	@Override
	public String getDefaultGateway(String securityKey)
		throws com.talnetix.base.exception.SecurityException, java.rmi.RemoteException {

		return null;
	}

	@Override
	public void setDefaultGateway(String securityKey, String gatewayIpAddress)
		throws com.talnetix.base.exception.InvalidSettingsException,
		com.talnetix.base.exception.SecurityException,
		java.rmi.RemoteException {
		// Not implemented
	}

	public String getHostName(String securityKey)
		throws com.talnetix.base.exception.SecurityException, java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " obtained host name");

		NetworkInfo networkInfo = NetworkService.getInstance().getNetworkInfo();
		// null when the host's network file could not be read
		return networkInfo == null ? null : networkInfo.getHostname();
	}

	public void setHostName(String securityKey, String hostName)
		throws com.talnetix.base.exception.InvalidSettingsException,
		com.talnetix.base.exception.SecurityException,
		java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " setting host name");

		// A null host name becomes an empty string, and surrounding spaces are trimmed, so " rec01
		// " is passed on as "rec01".
		String name = "";
		if ( hostName != null ) {
			name = hostName.trim();
		}

		try {
			NetworkService.getInstance().setHostName(name);
		} catch ( com.talnetix.base.exception.SettingsUpdateException e ) {

			String error = "Host name could not be set";
			logger.error(error, e);

			// A failed host-name update is reported as RemoteException with the cause attached,
			// not as InvalidSettingsException.
			throw new java.rmi.RemoteException(error, e);
		}
	}

	public String[] getNameServers(String securityKey) throws com.talnetix.base.exception.SecurityException,
		java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " obtained DNS servers");

		// The array is returned as NetworkService gives it, without a settings-store lookup.
		String[] dnsServers = NetworkService.getInstance().getDNSServers();

		return dnsServers;
	}

	public void setNameServer(String securityKey, String nameServer)
		throws com.talnetix.base.exception.InvalidSettingsException,
		com.talnetix.base.exception.SecurityException,
		java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " setting name server");

		String ipAddress = null;
		if ( nameServer != null ) {
			ipAddress = nameServer.trim();

			if ( "".compareTo(ipAddress) == 0
				|| "0.0.0.0".compareTo(ipAddress) == 0 ) {

				ipAddress = null;
			} else {
				checkIpAddress(ipAddress);
			}
		}

		try {
			// Only the primary server can be set through this call; the second server argument is
			// always passed as null.
			NetworkService.getInstance().setDNSServers(ipAddress, null);
		} catch ( com.talnetix.base.exception.SettingsUpdateException e ) {

			String error = "Name server could not be set";
			logger.error(error, e);
			throw new java.rmi.RemoteException(error, e);
		}
	}

	public InetSettings getInetSettings(String securityKey) throws com.talnetix.base.exception.SecurityException,
		java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " obtained Inet Settings");

		// Built from the live interface list held by NetworkService rather than from EmbeddedDB.
		return new InetSettings(NetworkService.getInstance().getInetInterfaces());
	}

	public void setInetSettings(String securityKey, InetSettings cfg)
		throws com.talnetix.base.exception.InvalidSettingsException,
		com.talnetix.base.exception.SecurityException,
		java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " updating Inet Settings");

		if ( cfg == null ) {

			String error = "Request does not specify new configuration";
			logger.error(error);
			throw new com.talnetix.base.exception.InvalidSettingsException(error);
		}

		Iterator itr = cfg.getInetList().iterator();
		while ( itr.hasNext() ) {

			InetInterface ii = (InetInterface) itr.next();

			checkInterfaceAddress(ii);

			String ipAddress = ii.getGateway();
			if ( ipAddress != null
				&& "".compareTo(ipAddress) != 0
				&& "0.0.0.0".compareTo(ipAddress) != 0 ) {
				checkIpAddress(ipAddress);
			}
		}

		final InetSettings updatedInetSettings = cfg;
		// The current interfaces are captured before the update starts, so the background thread
		// can roll back to them if applying the new set fails.
		final InetSettings oldInetSettings = new InetSettings(NetworkService.getInstance().getInetInterfaces());

		// The update runs on its own thread after a 100 ms pause, so the RMI call returns without
		// waiting. Failures are only logged and never reach the caller.
		Thread thread = new Thread(new Runnable() {

			public void run() {

				try {
					try {
						Thread.sleep(100);
					} catch ( InterruptedException e ) {
						// do nothing
					}

					NetworkService.getInstance().updateInetSettings(updatedInetSettings);
				} catch ( com.talnetix.base.exception.SettingsUpdateException e ) {

					logger.error("Network Settings update failed", e);
					try {
						// Rollback after a failed update; if the restore also fails, that is only
						// logged, and the interfaces may be left in neither the old nor the new
						// state.
						NetworkService.getInstance().updateInetSettings(oldInetSettings);
					} catch ( Exception e1 ) {
						logger.error("Network Settings restore failed", e1);
					}
				}
			}

		});
		thread.start();
	}

	public void setInetSettings(String securityKey, InetSettings cfg, String gatewayIpAddress)
		throws com.talnetix.base.exception.InvalidSettingsException,
		com.talnetix.base.exception.SecurityException,
		java.rmi.RemoteException {

		// Delegates to the two-argument form, which performs authorization, validation and the
		// background update.
		setInetSettings(securityKey, cfg);
	}

	public void setInetInterface(String securityKey, InetInterface cfg)
		throws com.talnetix.base.exception.InvalidSettingsException,
		com.talnetix.base.exception.SecurityException,
		java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " updating Inet Interface");

		if ( cfg == null ) {

			String error = "Request does not specify new configuration";
			logger.error(error);
			throw new com.talnetix.base.exception.InvalidSettingsException(error);
		}

		// Same address rule as setInetSettings, for a single interface. Unlike that method, no
		// snapshot is taken, and a failed background update is logged without any rollback.
		checkInterfaceAddress(cfg);

		final InetInterface updatedInetInterface = cfg;

		Thread thread = new Thread(new Runnable() {

			public void run() {

				try {
					try {
						Thread.sleep(100);
					} catch ( InterruptedException e ) {
						// do nothing
					}

					NetworkService.getInstance().setInetInterface(updatedInetInterface);
				} catch ( com.talnetix.base.exception.SettingsUpdateException e ) {

					logger.error("Network Interface Settings update failed", e);
				}
			}

		});
		thread.start();
	}

	public InternalDialPlan getInternalDialPlan(String securityKey) throws com.talnetix.base.exception.SecurityException,
		java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " obtained Internal Dial Plan");

		return EmbeddedDB.getInstance().getInternalDialPlan();
	}

	public void setInternalDialPlan(String securityKey, InternalDialPlan cfg)
		throws com.talnetix.base.exception.InvalidSettingsException,
		com.talnetix.base.exception.SecurityException,
		java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " updating Internal Dial Plan");

		if ( cfg == null ) {

			String error = "Request does not specify new configuration";
			logger.error(error);
			throw new com.talnetix.base.exception.InvalidSettingsException(error);
		}

		EmbeddedDB.getInstance().setInternalDialPlan(cfg);
	}

	public ISDNProviderSettings getISDNProviderSettings(String securityKey)
		throws com.talnetix.base.exception.SecurityException, java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " obtained ISDN Provider Settings");

		return EmbeddedDB.getInstance().getISDNProviderSettings();
	}

	public void setISDNProviderSettings(String securityKey, ISDNProviderSettings cfg)
		throws com.talnetix.base.exception.InvalidSettingsException,
		com.talnetix.base.exception.SecurityException,
		java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " updating ISDN Provider Settings");

		if ( cfg == null ) {

			String error = "Request does not specify new configuration";
			logger.error(error);
			throw new com.talnetix.base.exception.InvalidSettingsException(error);
		}

		EmbeddedDB.getInstance().setISDNProviderSettings(cfg);
	}

	public LicenseSettings getLicenseSettings(String securityKey) throws com.talnetix.base.exception.SecurityException,
		java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " obtained License Settings");

		return EmbeddedDB.getInstance().getLicenseSettings();
	}

	public String getLicenseHardwareKey(String securityKey) throws com.talnetix.base.exception.SecurityException,
		java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " obtained Hardware Key");

		String hardwareKey = null;

		// The hardware key comes from eth1's hardware address when that interface exists,
		// otherwise from eth0.
		InetInterface eth = SystemInfo.getInstance().getInetInterface("eth1");
		if ( eth == null ) {

			eth = SystemInfo.getInstance().getInetInterface("eth0");
		}
		if ( eth == null ) {

			// When neither interface is found, a fixed address string is encrypted instead, so the
			// method still returns a key rather than null.
			hardwareKey = SimpleHexAddressEncrypter.getInstance().encrypt("00:05:FF:00:A9:52");
		} else {

			hardwareKey = SimpleHexAddressEncrypter.getInstance().encrypt(eth.getHardwareAddress());
		}

		return hardwareKey;
	}

	public void setLicenseSettings(String securityKey, LicenseSettings cfg)
		throws com.talnetix.base.exception.InvalidSettingsException,
		com.talnetix.base.exception.SecurityException,
		java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " updating License Settings");

		if ( cfg == null ) {

			String error = "Request does not specify new configuration";
			logger.error(error);
			throw new com.talnetix.base.exception.InvalidSettingsException(error);
		}

		EmbeddedDB.getInstance().setLicenseSettings(cfg);
	}

	public ManualArchiveSettings getManualArchiveSettings(String securityKey)
		throws com.talnetix.base.exception.SecurityException, java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " obtained Manual Archive Settings");

		return EmbeddedDB.getInstance().getManualArchiveSettings();
	}

	public void setManualArchiveSettings(String securityKey, ManualArchiveSettings cfg)
		throws com.talnetix.base.exception.InvalidSettingsException,
		com.talnetix.base.exception.SecurityException,
		java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " updating Manual Archive Settings");

		if ( cfg == null ) {

			String error = "Request does not specify new configuration";
			logger.error(error);
			throw new com.talnetix.base.exception.InvalidSettingsException(error);
		}

		// As with auto archive settings, a network-share target must mount successfully before the
		// settings are stored; unlike auto archive, no archiving-in-progress check is made here.
		checkNetworkShare(cfg);

		EmbeddedDB.getInstance().setManualArchiveSettings(cfg);
	}

	public RecentCallsSettings getRecentCallsSettings(String securityKey)
		throws com.talnetix.base.exception.SecurityException, java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " obtained Recent Calls Settings");

		return EmbeddedDB.getInstance().getRecentCallsSettings();
	}

	public void setRecentCallsSettings(String securityKey, RecentCallsSettings cfg)
		throws com.talnetix.base.exception.InvalidSettingsException,
		com.talnetix.base.exception.SecurityException,
		java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " updating Recent Calls Settings");

		if ( cfg == null ) {

			String error = "Request does not specify new configuration";
			logger.error(error);
			throw new com.talnetix.base.exception.InvalidSettingsException(error);
		}

		EmbeddedDB.getInstance().setRecentCallsSettings(cfg);
	}

	public RemoteManagerSettings getRemoteManagerSettings(String securityKey)
		throws com.talnetix.base.exception.SecurityException, java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " obtained Remote Manager Settings");

		return EmbeddedDB.getInstance().getRemoteManagerSettings();
	}

	public void setRemoteManagerSettings(String securityKey, RemoteManagerSettings cfg)
		throws com.talnetix.base.exception.InvalidSettingsException,
		com.talnetix.base.exception.SecurityException,
		java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " updating Remote Manager Settings");

		if ( cfg == null ) {

			String error = "Request does not specify new configuration";
			logger.error(error);
			throw new com.talnetix.base.exception.InvalidSettingsException(error);
		}

		// IP exists
		checkIpAddress(cfg.getIpAddress());

		// Is mine
		if ( !isMyIpAddress(cfg.getIpAddress()) ) {

			String error = "Invalid IP address for RMI - " + cfg.getIpAddress()
				+ " is not one of my IP addresses.";
			logger.error(error);
			throw new com.talnetix.base.exception.InvalidSettingsException(error);
		}

		// A host name is optional. When present it must resolve through DNS, and the address it
		// resolves to must also be one of this host's addresses.
		if ( cfg.getHostName() != null ) {

			String ipAddress = null;
			try {
				// getByName returns one address for the name, so only that address is tested
				// against the local interfaces.
				ipAddress = InetAddress.getByName(cfg.getHostName()).getHostAddress();
			} catch ( UnknownHostException e ) {

				String error = "Invalid host name for RMI - no DNS entry";
				logger.error(error);
				throw new com.talnetix.base.exception.InvalidSettingsException(error);
			}

			if ( !isMyIpAddress(ipAddress) ) {

				String error = "Invalid host name for RMI - " + ipAddress
					+ " is not one of my IP addresses.";
				logger.error(error);
				throw new com.talnetix.base.exception.InvalidSettingsException(error);
			}
		}

		EmbeddedDB.getInstance().setRemoteManagerSettings(cfg);
	}

	public SearchArchiveSettings getSearchArchiveSettings(String securityKey)
		throws com.talnetix.base.exception.SecurityException, java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " obtained Search Archive Settings");

		return EmbeddedDB.getInstance().getSearchArchiveSettings();
	}

	public void setSearchArchiveSettings(String securityKey, SearchArchiveSettings cfg)
		throws com.talnetix.base.exception.InvalidSettingsException,
		com.talnetix.base.exception.SecurityException,
		java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " updating Search Archive Settings");

		if ( cfg == null ) {

			String error = "Request does not specify new configuration";
			logger.error(error);
			throw new com.talnetix.base.exception.InvalidSettingsException(error);
		}

		// Search archive targets get the same mount test as the other archive setters before the
		// settings are stored.
		checkNetworkShare(cfg);

		EmbeddedDB.getInstance().setSearchArchiveSettings(cfg);
	}

	public SessionSettings getSessionSettings(String securityKey) throws com.talnetix.base.exception.SecurityException,
		java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " obtained Session Settings");

		return EmbeddedDB.getInstance().getSessionSettings();
	}

	public void setSessionSettings(String securityKey, SessionSettings cfg)
		throws com.talnetix.base.exception.InvalidSettingsException,
		com.talnetix.base.exception.SecurityException,
		java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " updating Session Settings");

		if ( cfg == null ) {

			String error = "Request does not specify new configuration";
			logger.error(error);
			throw new com.talnetix.base.exception.InvalidSettingsException(error);
		}

		EmbeddedDB.getInstance().setSessionSettings(cfg);
	}

	public SignallingIDMap getSignallingIDMap(String securityKey)
		throws com.talnetix.base.exception.SecurityException,
		java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " obtained Signalling ID Map");

		return EmbeddedDB.getInstance().getSignallingIDMap();
	}

	public void setSignallingIDMap(String securityKey, SignallingIDMap cfg)
		throws com.talnetix.base.exception.InvalidSettingsException,
		com.talnetix.base.exception.SecurityException,
		java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " updating Signalling ID Map");

		if ( cfg == null ) {

			String error = "Request does not specify new configuration";
			logger.error(error);
			throw new com.talnetix.base.exception.InvalidSettingsException(error);
		}

		EmbeddedDB.getInstance().setSignallingIDMap(cfg);
	}

	public SMDRCollectorSettings getSMDRCollectorSettings(String securityKey)
		throws com.talnetix.base.exception.SecurityException,
		java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " obtained SMDR Collector Settings");

		// SMDR collector settings are kept in EmbeddedDB under its CDR settings accessors; the
		// setter below writes through the matching setCDRSettings.
		return EmbeddedDB.getInstance().getCDRSettings();
	}

	public void setSMDRCollectorSettings(String securityKey, SMDRCollectorSettings cfg)
		throws com.talnetix.base.exception.InvalidSettingsException,
		com.talnetix.base.exception.SecurityException,
		java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " updating SMDR Collector Settings");

		if ( cfg == null ) {

			String error = "Request does not specify new configuration";
			logger.error(error);
			throw new com.talnetix.base.exception.InvalidSettingsException(error);
		}

		// IP exists
		checkIpAddress(cfg.getAddress());

		// Is mine
		if ( cfg.getCollectorType() == SMDRCollectorType.TCP_SERVER.getType() ) {
			// The address must always resolve, but it must be local only when the collector acts
			// as a TCP server. For other collector types it may name a remote host.
			if ( !isMyIpAddress(cfg.getAddress()) ) {

				String error = "Invalid IP address for SMDR collector - " + cfg.getAddress()
					+ " is not one of my IP addresses.";
				logger.error(error);
				throw new com.talnetix.base.exception.InvalidSettingsException(error);
			}
		}

		EmbeddedDB.getInstance().setCDRSettings(cfg);
	}

	public SnifferProviderSettings getSnifferProviderSettings(String securityKey)
		throws com.talnetix.base.exception.SecurityException,
		java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " obtained passive VoIP Provider Settings");

		return EmbeddedDB.getInstance().getSnifferProviderSettings();
	}

	public void setSnifferProviderSettings(String securityKey, SnifferProviderSettings cfg)
		throws com.talnetix.base.exception.InvalidSettingsException,
		com.talnetix.base.exception.SecurityException,
		java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " updating passive VoIP Provider Settings");

		if ( cfg == null ) {

			String error = "Request does not specify new configuration";
			logger.error(error);
			throw new com.talnetix.base.exception.InvalidSettingsException(error);
		}

		// IP exists
		checkIpAddress(cfg.getServiceAddress());

		// Is mine
		if ( ( cfg.getClientConnectionType() == SnifferClientConnectionType.TCP.getType() )
			|| ( cfg.getClientConnectionType() == SnifferClientConnectionType.UDP.getType() ) ) {
			// The service address must be local only for the TCP and UDP client connection types;
			// any other type needs only a resolvable address.
			if ( !isMyIpAddress(cfg.getServiceAddress()) ) {

				String error = "Invalid IP address for VoIP packet collector - " + cfg.getServiceAddress()
					+ " is not one of my IP addresses.";
				logger.error(error);
				throw new com.talnetix.base.exception.InvalidSettingsException(error);
			}
		}

		EmbeddedDB.getInstance().setSnifferProviderSettings(cfg);
	}

	public RecordingServiceProviderSettings getRecordingServiceProviderSettings(String securityKey)
		throws com.talnetix.base.exception.SecurityException,
		java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " obtained active VoIP Provider Settings");

		return EmbeddedDB.getInstance().getRecordingServiceProviderSettings();
	}

	public void setRecordingServiceProviderSettings(String securityKey, RecordingServiceProviderSettings cfg)
		throws com.talnetix.base.exception.InvalidSettingsException,
		com.talnetix.base.exception.SecurityException,
		java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " updating active VoIP Provider Settings");

		if ( cfg == null ) {

			String error = "Request does not specify new configuration";
			logger.error(error);
			throw new com.talnetix.base.exception.InvalidSettingsException(error);
		}

		// RTP Stream validation
		Iterator itr = cfg.getRtpStreamServices().iterator();
		// Each RTP stream service needs a resolvable address bound to this host; the first failing
		// entry aborts the whole update.
		while ( itr.hasNext() ) {

			RtpStreamServiceSettings rss = (RtpStreamServiceSettings) itr.next();

			// IP exists
			checkIpAddress(rss.getIpAddress());

			// Is mine
			if ( !isMyIpAddress(rss.getIpAddress()) ) {

				String error = "Invalid IP address for RTP Stream - " + rss.getIpAddress()
					+ " is not one of my IP addresses.";
				logger.error(error);
				throw new com.talnetix.base.exception.InvalidSettingsException(error);
			}

			if ( rss.getMulticastAddress() != null ) {

				if ( "".compareTo(rss.getMulticastAddress()) == 0
					|| "0.0.0.0".compareTo(rss.getMulticastAddress()) == 0 ) {

					rss.setMulticastAddress(null);
				} else {
					checkIpAddress(rss.getMulticastAddress(), true);
				}
			}
		}

		//         RTP Stream Pair validation
		itr = cfg.getRtpStreamPairServices().iterator();
		// RTP stream pair services get the same resolvable-and-local address check as single
		// streams, but they have no multicast field to check.
		while ( itr.hasNext() ) {

			RtpStreamPairServiceSettings rss = (RtpStreamPairServiceSettings) itr.next();

			// IP exists
			checkIpAddress(rss.getIpAddress());

			// Is mine
			if ( !isMyIpAddress(rss.getIpAddress()) ) {

				String error = "Invalid IP address for RTP Stream Pair - " + rss.getIpAddress()
					+ " is not one of my IP addresses.";
				logger.error(error);
				throw new com.talnetix.base.exception.InvalidSettingsException(error);
			}
		}

		//         VRP validation
		VrpServiceSettings vrs = cfg.getVrpService();

		// IP exists
		checkIpAddress(vrs.getIpAddress());

		// Is mine
		if ( !isMyIpAddress(vrs.getIpAddress()) ) {

			// The VRP service address must be local; the service object is read without a null
			// check, unlike the top-level configuration.
			String error = "Invalid IP address for VRP service - " + vrs.getIpAddress()
				+ " is not one of my IP addresses.";
			logger.error(error);
			throw new com.talnetix.base.exception.InvalidSettingsException(error);
		}

		//         SIP validation
		SipMediaServerSettings smss = cfg.getSipMediaServer();

		// IP exists
		checkIpAddress(smss.getSipIpAddress());

		// Is mine
		if ( !isMyIpAddress(smss.getSipIpAddress()) ) {

			// The SIP media server needs both its SIP and RTP addresses to be local. Its NAT
			// addresses, checked below, only need to resolve.
			String error = "Invalid IP address for SIP service - " + smss.getSipIpAddress()
				+ " is not one of my IP addresses.";
			logger.error(error);
			throw new com.talnetix.base.exception.InvalidSettingsException(error);
		}

		// IP exists
		checkIpAddress(smss.getRtpIpAddress());

		// Is mine
		if ( !isMyIpAddress(smss.getRtpIpAddress()) ) {

			String error = "Invalid IP address for RTP services - " + smss.getRtpIpAddress()
				+ " is not one of my IP addresses.";
			logger.error(error);
			throw new com.talnetix.base.exception.InvalidSettingsException(error);
		}

		String ipAddress = smss.getNatSipIpAddress().trim();

		if ( "".compareTo(ipAddress) == 0
			|| "0.0.0.0".compareTo(ipAddress) == 0 ) {

			smss.setNatSipIpAddress("10.0.0.1"); // Default
		} else {
			checkIpAddress(ipAddress);
		}

		ipAddress = smss.getNatRtpIpAddress().trim();

		if ( "".compareTo(ipAddress) == 0
			|| "0.0.0.0".compareTo(ipAddress) == 0 ) {

			smss.setNatRtpIpAddress("10.0.0.1"); // Default
		} else {
			checkIpAddress(ipAddress);
		}

		//         RTSP validation
		RtspMediaServerSettings rmss = cfg.getRtspMediaServer();

		// IP exists
		checkIpAddress(rmss.getRtspIpAddress());

		// Is mine
		if ( !isMyIpAddress(rmss.getRtspIpAddress()) ) {

			// The RTSP media server follows the same rules as the SIP server: RTSP and RTP
			// addresses must be local, and NAT addresses are either defaulted or must resolve.
			String error = "Invalid IP address for RTSP service - " + rmss.getRtspIpAddress()
				+ " is not one of my IP addresses.";
			logger.error(error);
			throw new com.talnetix.base.exception.InvalidSettingsException(error);
		}

		// IP exists
		checkIpAddress(rmss.getRtpIpAddress());

		// Is mine
		if ( !isMyIpAddress(rmss.getRtpIpAddress()) ) {

			String error = "Invalid IP address for RTP services - " + rmss.getRtpIpAddress()
				+ " is not one of my IP addresses.";
			logger.error(error);
			throw new com.talnetix.base.exception.InvalidSettingsException(error);
		}

		ipAddress = rmss.getNatRtspIpAddress().trim();

		if ( "".compareTo(ipAddress) == 0
			|| "0.0.0.0".compareTo(ipAddress) == 0 ) {

			rmss.setNatRtspIpAddress("10.0.0.1"); // Default
		} else {
			checkIpAddress(ipAddress);
		}

		ipAddress = rmss.getNatRtpIpAddress().trim();

		if ( "".compareTo(ipAddress) == 0
			|| "0.0.0.0".compareTo(ipAddress) == 0 ) {

			rmss.setNatRtpIpAddress("10.0.0.1"); // Default
		} else {
			checkIpAddress(ipAddress);
		}

		// Stored only after every check above has passed, including the defaults written into the
		// NAT fields. Any earlier exception leaves the stored provider settings as they were.
		EmbeddedDB.getInstance().setRecordingServiceProviderSettings(cfg);
	}

	public SNMPSettings getSNMPSettings(String securityKey) throws com.talnetix.base.exception.SecurityException,
		java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " obtained SNMP Settings");

		return EmbeddedDB.getInstance().getSnmpSettings();
	}

	public void setSNMPSettings(String securityKey, SNMPSettings cfg)
		throws com.talnetix.base.exception.InvalidSettingsException,
		com.talnetix.base.exception.SecurityException,
		java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " updating SNMP Provider Settings");

		if ( cfg == null ) {

			String error = "Request does not specify new configuration";
			logger.error(error);
			throw new com.talnetix.base.exception.InvalidSettingsException(error);
		}

		// IP exists
		checkIpAddress(cfg.getIpAddress());

		// Is mine
		if ( !isMyIpAddress(cfg.getIpAddress()) ) {

			String error = "Invalid IP address for SNMP Agent - " + cfg.getIpAddress()
				+ " is not one of my IP addresses.";
			logger.error(error);
			throw new com.talnetix.base.exception.InvalidSettingsException(error);
		}

		EmbeddedDB.getInstance().setSnmpSettings(cfg);
	}

	public ReplicatorSettings getReplicatorSettings(String securityKey)
		throws com.talnetix.base.exception.SecurityException, java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " obtained Replicator Settings");

		return EmbeddedDB.getInstance().getReplicatorSettings();
	}

	public void setReplicatorSettings(String securityKey, ReplicatorSettings cfg)
		throws com.talnetix.base.exception.InvalidSettingsException,
		com.talnetix.base.exception.SecurityException,
		java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " updating Replicator Settings");

		if ( cfg == null ) {

			String error = "Request does not specify new configuration";
			logger.error(error);
			throw new com.talnetix.base.exception.InvalidSettingsException(error);
		}

		EmbeddedDB.getInstance().setReplicatorSettings(cfg);
	}

	public TimeDateSettings getTimeDateSettings(String securityKey)
		throws com.talnetix.base.exception.SecurityException, java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " obtained Time & Date Settings");

		// The stored settings are overlaid with the operating system's current time zone and the
		// current date and time formatted by DateTimeFormatter, so the caller sees live clock
		// values rather than saved ones.
		TimeDateSettings settings = EmbeddedDB.getInstance().getTimeDateSettings();
		settings.setTimeZone(SystemInfo.getInstance().getTimeZone());
		settings.setDate(DateTimeFormatter.getFormattedDateTime(new Date(), false));

		return settings;
	}

	public void setTimeDateSettings(String securityKey, TimeDateSettings cfg)
		throws com.talnetix.base.exception.InvalidSettingsException,
		com.talnetix.base.exception.SecurityException,
		java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " updating Time & Date Settings");

		if ( cfg == null ) {

			String error = "Request does not specify new configuration";
			logger.error(error);
			throw new com.talnetix.base.exception.InvalidSettingsException(error);
		}

		TimeDateSettings originalSettings = EmbeddedDB.getInstance().getTimeDateSettings();

		boolean changeTz = false;

		// see if the time zone has changed
		if ( !cfg.getTimeZone().equalsIgnoreCase(originalSettings.getTimeZone()) ) {

			// A time-zone change is refused once any recording exists. The comparison ignores
			// case, so "utc" and "UTC" count as the same zone and need no change.
			if ( RecorderStatusMgr.getNumberOfRecordings() != 0 ) {

				throw new com.talnetix.base.exception.InvalidSettingsException(Messages
					.getString("EmbeddedSettingsImpl.Cannot_change_timezone_once_calls_are_recorded_9")); //$NON-NLS-1$
			}

			// We do it later when we are sure about the rest of the functionality
			changeTz = true;
		}

		if ( cfg.isUseNTP() ) {
			// With NTP enabled, the primary server address must be non-empty; the second server is
			// optional.
			if ( "".compareTo(cfg.getNtpServerAddress()) == 0 ) {

				throw new com.talnetix.base.exception.InvalidSettingsException(Messages
					.getString("EmbeddedSettingsImpl.Please_specify_NTP_server")); //$NON-NLS-1$
			}
		}

		// Clean up recorder objects prior to changing
		RecorderApp.getInstance().timeAboutToChange();

		// set the timezone
		if ( changeTz ) {
			// timeAboutToChange has already been called at this point, so every failure path from
			// here calls timeChangeCompleted before throwing, keeping the recorder objects
			// reinitialised.
			try {
				logger.info("Remote user " + user + " settings time zone to " + cfg.getTimeZone());
				// The operating system zone is changed first. TimeZone.setDefault then updates the
				// JVM default zone, which otherwise keeps its startup value, and DateTimeFormatter
				// is told to refresh.
				SystemInfo.getInstance().setTimeZone(cfg.getTimeZone());

				// Needed for Java to know about tz change
				TimeZone.setDefault(TimeZone.getTimeZone(cfg.getTimeZone()));

				// make sure DateTimeFormat is refreshed
				DateTimeFormatter.timeZoneChanged();
			} catch ( com.talnetix.base.exception.SettingsUpdateException e ) {

				logger.error("Faild to change the time zone", e);

				// Reinit recorder objects
				RecorderApp.getInstance().timeChangeCompleted();

				throw new com.talnetix.base.exception.InvalidSettingsException("Update failed" + e.getMessage());
			}
		}

		try {
			// The NTP daemon is stopped before either path, and a failure to stop is ignored. A
			// manual date is therefore not overridden by a running daemon, and the NTP path
			// restarts it with the new server list.
			SystemInfo.getInstance().initdService("ntpd", "stop");
		} catch ( com.talnetix.base.exception.SettingsUpdateException e ) {
			// ignore
		}

		if ( !cfg.isUseNTP() ) {

			logger.info("Remote user " + user + " settings date to " + cfg.getDate());

			// The date string is parsed with DateTimeFormatter, the same formatter that produces
			// the date returned by getTimeDateSettings.
			Date date = DateTimeFormatter.parseDateTime(cfg.getDate());
			try {
				SystemInfo.getInstance().setDate(date);
			} catch ( com.talnetix.base.exception.SettingsUpdateException e ) {

				logger.error("Failed to set the date", e);

				// Reinit recorder objects
				RecorderApp.getInstance().timeChangeCompleted();

				throw new com.talnetix.base.exception.InvalidSettingsException("Update failed" + e.getMessage());
			}
		} else {
			logger.info("Remote user " + user + " synchronising date to NTP server(s).");

			// The server list keeps order: primary first, then the second server only when it is
			// non-empty. For example, servers "a" and "" give a one-entry list.
			List ntpServers = new LinkedList();
			if ( "".compareTo(cfg.getNtpServerAddress()) != 0 ) {

				ntpServers.add(new String(cfg.getNtpServerAddress()));
			}
			if ( "".compareTo(cfg.getNtpServer2Address()) != 0 ) {

				ntpServers.add(new String(cfg.getNtpServer2Address()));
			}

			try {
				// The server list is written before the daemon is started, so ntpd starts with the
				// new servers.
				SystemInfo.getInstance().setNtpServers(ntpServers);
				SystemInfo.getInstance().initdService("ntpd", "start");
			} catch ( com.talnetix.base.exception.SettingsUpdateException e ) {

				logger.error("Failed to start the NTP service", e);
				try {
					// After a failed start the daemon is stopped again, ignoring errors, and the
					// settings are not saved.
					SystemInfo.getInstance().initdService("ntpd", "stop");
				} catch ( com.talnetix.base.exception.SettingsUpdateException e1 ) {
					// ignore
				}

				// Reinit recorder objects
				RecorderApp.getInstance().timeChangeCompleted();

				throw new com.talnetix.base.exception.InvalidSettingsException(Messages
					.getString("EmbeddedSettingsImpl.CannotSyncNTP")); //$NON-NLS-1$
			}
		}

		// Now save the settings
		EmbeddedDB.getInstance().setTimeDateSettings(cfg);

		// Reinit recorder objects
		RecorderApp.getInstance().timeChangeCompleted();
	}

	public void zipSettings(String securityKey) throws com.talnetix.base.exception.SecurityException,
		java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " archived settings to /tmp/settings.trs");

		// Packs the current settings into an archive through SystemInfo; the log names
		// /tmp/settings.trs as its location.
		SystemInfo.getInstance().zipSettings();
	}

	public void unzipAndLoadSettings(String securityKey) throws com.talnetix.base.exception.SecurityException,
		java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " applied settings from /tmp/settings.trs");

		// Applies settings from that archive through SystemInfo.unzipSettings, with no validation
		// in this class.
		SystemInfo.getInstance().unzipSettings();
	}

	public void removeTemporySettingsFile(String securityKey) throws com.talnetix.base.exception.SecurityException,
		java.rmi.RemoteException {

		String user = com.talnetix.base.security.SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN,
			securityKey);
		logger.info("Remote user " + user + " removed /tmp/settings.trs");

		File f = new File("/tmp/settings.trs");
		// File.delete returns false when the file is absent or cannot be removed; that result is
		// not checked, so the call succeeds either way.
		f.delete();
	}
}
