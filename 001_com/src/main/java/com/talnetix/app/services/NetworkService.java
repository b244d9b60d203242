/*
 * Keeps one shared instance that reads the host's network interfaces and reconfigures them, while
 * keeping the service addresses stored in EmbeddedDB in step with each change. getInetInterfaces
 * builds interface objects from SystemInfo and flags each one whose address or name appears in the
 * stored remote-manager, SNMP, sniffer or recording settings. setInetInterface reads those flags
 * back. An interface passed to it should come from getInetInterfaces, or at least carry the same
 * flags and old address. Every public method except getInstance is synchronized on the one
 * instance, so reads and updates never interleave, and the nested calls made by reset and bulk
 * update re-enter the same lock. Host name, DNS servers and a factory reset are handled through
 * the same SystemInfo instance.
 */
package com.talnetix.app.services;

import com.talnetix.base.exception.SettingsUpdateException;
import com.talnetix.base.settings.InetInterface;
import com.talnetix.base.settings.InetSettings;
import com.talnetix.base.settings.RecordingServiceProviderSettings;
import com.talnetix.base.settings.RemoteManagerSettings;
import com.talnetix.base.settings.RtpStreamPairServiceSettings;
import com.talnetix.base.settings.RtpStreamServiceSettings;
import com.talnetix.base.settings.RtspMediaServerSettings;
import com.talnetix.base.settings.SNMPSettings;
import com.talnetix.base.settings.SipMediaServerSettings;
import com.talnetix.base.settings.SnifferClientConnectionType;
import com.talnetix.base.settings.SnifferProviderSettings;
import com.talnetix.base.settings.VrpServiceSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.oam.OAMProviderManager;
import com.talnetix.dom.telephony.TelephonyProviderManager;
import com.talnetix.os.DNSInfo;
import com.talnetix.os.NetworkInfo;
import com.talnetix.os.SystemInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides methods to work with the network settings.
 */
public class NetworkService {
	private static Logger logger = LoggerFactory.getLogger("com.talnetix.app.services");
	
	/**
	 * Created eagerly when the class loads; the private constructor below leaves this as the only
	 * instance.
	 */
	private static NetworkService sInstance = new NetworkService();
	
	public static NetworkService getInstance() { return sInstance; }
	
	private NetworkService() {
	}
	
	/**
	 * The stored addresses are read once, before the loop. Each device named by SystemInfo then
	 * gets fresh flags, so the list reflects the database at the moment of the call. An empty
	 * device string gives an empty list.
	 */
	public synchronized ArrayList getInetInterfaces() {
		String remoteManagerIP = EmbeddedDB.getInstance().getRemoteManagerSettings().getIpAddress();
		String snmpAgentIP = EmbeddedDB.getInstance().getSnmpSettings().getIpAddress();
		String voipIP = EmbeddedDB.getInstance().getSnifferProviderSettings().getServiceAddress();
		int voipCT = EmbeddedDB.getInstance().getSnifferProviderSettings().getClientConnectionType();
		String vrpIP = EmbeddedDB.getInstance().getRecordingServiceProviderSettings().getVrpService().getIpAddress();
		String msSipIP = EmbeddedDB.getInstance().getRecordingServiceProviderSettings().getSipMediaServer().getSipIpAddress(); 
		String msRtpIP = EmbeddedDB.getInstance().getRecordingServiceProviderSettings().getSipMediaServer().getRtpIpAddress();
		String msRtspIP = EmbeddedDB.getInstance().getRecordingServiceProviderSettings().getRtspMediaServer().getRtspIpAddress(); 
		String msRtspRtpIP = EmbeddedDB.getInstance().getRecordingServiceProviderSettings().getRtspMediaServer().getRtpIpAddress();

		ArrayList inetInterfaceList = new ArrayList();
		String inetDevices = SystemInfo.getInstance().getInetDevices();
		// The default tokenizer splits on whitespace, so device names may be separated by spaces,
		// tabs or newlines.
		StringTokenizer st = new StringTokenizer(inetDevices);
		while (st.hasMoreTokens()) {
			InetInterface inet = SystemInfo.getInstance().getInetInterface(st.nextToken());
			// The address is recorded before any change so that setInetInterface can later find
			// the RTP entries that still hold it.
			inet.setOldIpAddress(inet.getIpAddress());
			inetInterfaceList.add(inet);

			// The null check skips unaddressed interfaces; a null stored address never matches,
			// because equals returns false for null.
			if (inet.getIpAddress() != null && inet.getIpAddress().equals(remoteManagerIP)) {
				inet.setUsedByRmi(true);
			}

			if (inet.getIpAddress() != null && inet.getIpAddress().equals(snmpAgentIP)) {
				inet.setUsedBySnmpAgent(true);
			}

			// The connection type decides how sniffer use is found. DISABLED clears both flags.
			// EMBEDDED matches device names by prefix against the semicolon-separated LAN ports,
			// so a port "eth1" also marks "eth1.20". Any other type matches the stored service
			// address.
			if (voipCT == SnifferClientConnectionType.DISABLED.getType()) {
				inet.setUsedByLocalSniffer(false);
				inet.setUsedByRemoteSniffer(false);
			} else if (voipCT == SnifferClientConnectionType.EMBEDDED.getType()) {
				String voipDevices = EmbeddedDB.getInstance().getSnifferProviderSettings().getLanPort();
				StringTokenizer vdst = new StringTokenizer(voipDevices, ";");
				while (vdst.hasMoreTokens()) {
					String device = vdst.nextToken();
					if (inet.getName().startsWith(device)) {
						inet.setUsedByLocalSniffer(true);
						break ;
					}
				}
			} else {
				if (inet.getIpAddress() != null && inet.getIpAddress().equals(voipIP)) {
					inet.setUsedByRemoteSniffer(true);
				}
			}
			
			// One matching stream entry is enough to flag the interface, so the scan stops at the
			// first hit.
			Iterator itr = EmbeddedDB.getInstance().getRecordingServiceProviderSettings().getRtpStreamServices().iterator();
			while (itr.hasNext()) {
				RtpStreamServiceSettings rss = (RtpStreamServiceSettings)itr.next();
				if (inet.getIpAddress() != null && rss.getIpAddress().equals(inet.getIpAddress())) {
					inet.setUsedByRtpStreams(true);
					break;
				}
			}
			
			itr = EmbeddedDB.getInstance().getRecordingServiceProviderSettings().getRtpStreamPairServices().iterator();
			while (itr.hasNext()) {
				RtpStreamPairServiceSettings rss = (RtpStreamPairServiceSettings)itr.next();
				if (inet.getIpAddress() != null && rss.getIpAddress().equals(inet.getIpAddress())) {
					inet.setUsedByRtpStreamPairs(true);
					break;
				}
			}
			// Each single-address recording service is compared directly. Several flags can be set
			// on the same interface.
			if (inet.getIpAddress() != null && inet.getIpAddress().equals(vrpIP)) {
				inet.setUsedByVrpService(true);
			}
			if (inet.getIpAddress() != null && inet.getIpAddress().equals(msSipIP)) {
				inet.setUsedByMsSip(true);
			}
			if (inet.getIpAddress() != null && inet.getIpAddress().equals(msRtpIP)) {
				inet.setUsedByMsRtp(true);
			}
			if (inet.getIpAddress() != null && inet.getIpAddress().equals(msRtspIP)) {
				inet.setUsedByRtsp(true);
			}
			if (inet.getIpAddress() != null && inet.getIpAddress().equals(msRtspRtpIP)) {
				inet.setUsedByRtspRtp(true);
			}
		}
	    return inetInterfaceList;
	}
	
	/**
	 * Entries are paired by index with a freshly read list, so the given list must be in the same
	 * order and no longer than the current one. Only pairs that InetInterface.equals reports as
	 * different are applied, one setInetInterface call each.
	 */
	public synchronized void updateInetSettings(InetSettings inetSettings) throws SettingsUpdateException {
		ArrayList currentSettings = getInetInterfaces();
		ArrayList updatedSettings = inetSettings.getInetList();
		for (int i = 0; i < updatedSettings.size(); i++) {
			if (!((InetInterface)currentSettings.get(i)).equals((InetInterface)updatedSettings.get(i))) {
				setInetInterface((InetInterface)updatedSettings.get(i));
			}
		}
	}

	/**
	 * Runs in this order: validate, warn the OAM and telephony managers, reconfigure the device,
	 * then rewrite the stored settings that referred to the old name or address, and finally
	 * signal networkChanged. The returned interface can have a different name from the argument
	 * when the VLAN setting changes.
	 */
	public synchronized InetInterface setInetInterface(InetInterface inetInterface) throws SettingsUpdateException {
		logger.info("Changing: " + inetInterface.toString());
		
		if (inetInterface.getIpAddress() == null && inetInterface.isIPMandatory()) {
			String error = "Must set a valid IP address for interface that is used by RMI, SNMP or VoIP Recording services";
			logger.error(error);
			throw new SettingsUpdateException(error);
		}
		if (inetInterface.isUsedBySnmpAgent()) {
			OAMProviderManager.getInstance().networkAboutToChange();
		}
		
		if (inetInterface.isUsedByTelephonyProvider()) {
			TelephonyProviderManager.getInstance().networkAboutToChange();
		}
		
		InetInterface updatedInetInterface = null;
		
		try {
		String ifName = inetInterface.getName();
		// A dot in the name marks a VLAN device such as "eth0.10". With the requested VLAN id this
		// gives five cases. Plain with no id is updated in place. Plain with an id becomes a VLAN.
		// A VLAN with no id becomes plain. A VLAN with the same id is updated in place. A VLAN
		// with another id is moved to the new VLAN.
		boolean isVlanInterface = (ifName.indexOf('.') >= 0);
		if (!isVlanInterface) {
			if (inetInterface.getVlanId() == null) {
				updatedInetInterface = updateInetInterface(inetInterface);
 			} else {
				updatedInetInterface = changeToVlanInterface(inetInterface);
			}
		} else {
			if (inetInterface.getVlanId() == null) {
				updatedInetInterface = changeToNonVlanInterface(inetInterface);
			} else {
				String oldVlanId = ifName.substring(ifName.indexOf('.') + 1);
				// This is a string comparison: "eth0.10" with id "10" is updated in place, while
				// id "20" produces "eth0.20".
				if (oldVlanId.compareTo(inetInterface.getVlanId()) == 0) {
					updatedInetInterface = updateInetInterface(inetInterface);
				} else {
					updatedInetInterface = changeVlanInterface(inetInterface);
				}
			}
		}
		
		} catch (SettingsUpdateException e) {
			// The managers warned above are told the change ended even on failure, then the error
			// is rethrown. Only SettingsUpdateException takes this path.
			if (inetInterface.isUsedByTelephonyProvider()) {
				TelephonyProviderManager.getInstance().networkChanged();
			}
			if (inetInterface.isUsedBySnmpAgent()) {
				OAMProviderManager.getInstance().networkChanged();
			}
			throw e;
		}
		
		if (inetInterface.isUsedBySniffer()) {
			SnifferProviderSettings sps = EmbeddedDB.getInstance().getSnifferProviderSettings();
			int connectionType = sps.getClientConnectionType();
			if (connectionType == SnifferClientConnectionType.EMBEDDED.getType()) {
				// For a VLAN result the parent device is listed too. For example, "eth0.10" gives
				// "eth0.10;eth0".
				boolean isUpdatedVlanInterface = (updatedInetInterface.getName().indexOf('.') >= 0);
				String updatedIfName = updatedInetInterface.getName();
				String lanPort = "";
				
				if (isUpdatedVlanInterface) {
					lanPort = updatedIfName + ";" + updatedIfName.substring(0, updatedIfName.indexOf('.'));
				} else {
					lanPort = updatedIfName;
				}
				
				// Only the entries of the changed interface are replaced; the other ports stay.
				StringTokenizer lpst = new StringTokenizer(sps.getLanPort(), ";");
				while (lpst.hasMoreTokens()) {
					String port = lpst.nextToken();
					// The old name is dropped, and a port is added only when it is not already a
					// whole entry. The semicolon wrapping stops "eth1" from matching inside
					// "eth10". Example: ports "eth0;eth1", with eth0 moved to VLAN 10, give
					// "eth0.10;eth0;eth1".
					if (!port.equals(inetInterface.getName()) && (";" + lanPort + ";").indexOf(";" + port + ";") < 0) {
						lanPort = lanPort + ";" + port;
					}
				}
				sps.setLanPort(lanPort);
			} else if (connectionType != SnifferClientConnectionType.DISABLED.getType()) {
				sps.setServiceAddress(updatedInetInterface.getIpAddress());
			}
			EmbeddedDB.getInstance().setSnifferProviderSettings(sps);
		}
		
		// The recording settings are read and stored only when at least one recording flag is set.
		if (inetInterface.isUsedByRtpStreams() ||
			inetInterface.isUsedByRtpStreamPairs() ||
			inetInterface.isUsedByVrpService() ||
			inetInterface.isUsedByMsSip() ||
			inetInterface.isUsedByMsRtp() ||
			inetInterface.isUsedByRtsp() ||
			inetInterface.isUsedByRtspRtp()) {
				RecordingServiceProviderSettings rsps = EmbeddedDB.getInstance().getRecordingServiceProviderSettings();
				if (inetInterface.isUsedByRtpStreams()) {
					Iterator itr = rsps.getRtpStreamServices().iterator();
					while (itr.hasNext()) {
						RtpStreamServiceSettings rss = (RtpStreamServiceSettings)itr.next();
						// Only stream entries that held the address recorded at read time are
						// moved; entries on other interfaces keep theirs.
						if (rss.getIpAddress().equals(updatedInetInterface.getOldIpAddress())) {
							rss.setIpAddress(updatedInetInterface.getIpAddress());
						}
					}
				}
				if (inetInterface.isUsedByRtpStreamPairs()) {
					Iterator itr = rsps.getRtpStreamPairServices().iterator();
					while (itr.hasNext()) {
						RtpStreamPairServiceSettings rss = (RtpStreamPairServiceSettings)itr.next();
						if (rss.getIpAddress().equals(updatedInetInterface.getOldIpAddress())) {
							rss.setIpAddress(updatedInetInterface.getIpAddress());
						}
					}
				}
				// A single-address service is flagged only when it matched this interface, so its
				// address is replaced without a comparison.
				if (inetInterface.isUsedByVrpService()) {
					VrpServiceSettings vss = rsps.getVrpService();
					vss.setIpAddress(updatedInetInterface.getIpAddress());
					rsps.setVrpService(vss);
				}
				if (inetInterface.isUsedByMsSip()) {
					SipMediaServerSettings smss = rsps.getSipMediaServer();
					smss.setSipIpAddress(updatedInetInterface.getIpAddress());
					rsps.setSipMediaServer(smss);
				}
				if (inetInterface.isUsedByMsRtp()) {
					SipMediaServerSettings smss = rsps.getSipMediaServer();
					smss.setRtpIpAddress(updatedInetInterface.getIpAddress());
					rsps.setSipMediaServer(smss);
				}
				if (inetInterface.isUsedByRtsp()) {
					RtspMediaServerSettings rmss = rsps.getRtspMediaServer();
					rmss.setRtspIpAddress(updatedInetInterface.getIpAddress());
					rsps.setRtspMediaServer(rmss);
				}
				if (inetInterface.isUsedByRtspRtp()) {
					RtspMediaServerSettings rmss = rsps.getRtspMediaServer();
					rmss.setRtpIpAddress(updatedInetInterface.getIpAddress());
					rsps.setRtspMediaServer(rmss);
				}
				// All recording changes are stored in one write.
				EmbeddedDB.getInstance().setRecordingServiceProviderSettings(rsps);
			}
		
		// Telephony is told only after the recording settings are stored.
		if (inetInterface.isUsedByTelephonyProvider()) {
			TelephonyProviderManager.getInstance().networkChanged();
		}
		
		if (inetInterface.isUsedByRmi()) {
			RemoteManagerSettings rms = EmbeddedDB.getInstance().getRemoteManagerSettings();
			rms.setIpAddress(updatedInetInterface.getIpAddress());
			EmbeddedDB.getInstance().setRemoteManagerSettings(rms);
		}
		
		if (inetInterface.isUsedBySnmpAgent()) {
			SNMPSettings ss = EmbeddedDB.getInstance().getSnmpSettings();
			ss.setIpAddress(updatedInetInterface.getIpAddress());
			EmbeddedDB.getInstance().setSnmpSettings(ss);
		}
		
		// The OAM manager is notified last, after the SNMP address has been stored.
		if (inetInterface.isUsedBySnmpAgent()) {
			OAMProviderManager.getInstance().networkChanged();
		}
		
		return updatedInetInterface;
	}

	/**
	 * The device is shut down before its configuration is written and brought back up afterwards.
	 * The same object is returned.
	 */
	private InetInterface updateInetInterface(InetInterface inetInterface) throws SettingsUpdateException {
		logger.info("Updating: " + inetInterface.toString());
		SystemInfo.getInstance().shutdownNetworkDevice(inetInterface.getName());
		SystemInfo.getInstance().setInetInterface(inetInterface);
		SystemInfo.getInstance().activateNetworkDevice(inetInterface.getName());
		return inetInterface;
	}
	
	/**
	 * The new VLAN device takes the name base + "." + id and all the requested address settings.
	 * For example, eth0 with id "10" yields "eth0.10". The argument itself is then stripped of
	 * address, netmask, network and VLAN id and written as the parent, so the caller's object is
	 * changed. The parent is activated before the VLAN device.
	 */
	private InetInterface changeToVlanInterface(InetInterface inetInterface) throws SettingsUpdateException {
		logger.info("Changing to VLAN: " + inetInterface.toString());
		SystemInfo.getInstance().shutdownNetworkDevice(inetInterface.getName());
		InetInterface vlanInterface = new InetInterface(inetInterface);
		vlanInterface.setName(inetInterface.getName() + "." + inetInterface.getVlanId());
		SystemInfo.getInstance().setInetInterface(vlanInterface);
		inetInterface.setIpAddress(null);
		inetInterface.setNetmask(null);
		inetInterface.setNetwork(null);
		inetInterface.setVlanId(null);
		SystemInfo.getInstance().removeNetworkDevice(inetInterface.getName());
		SystemInfo.getInstance().setInetInterface(inetInterface);
		SystemInfo.getInstance().activateNetworkDevice(inetInterface.getName());
		SystemInfo.getInstance().activateNetworkDevice(vlanInterface.getName());
		logger.info("Non-VLAN: " + inetInterface.toString());
		logger.info("VLAN: " + vlanInterface.toString());
		return vlanInterface;
	}
	
	/**
	 * The plain name is everything before the first dot, so "eth0.10" becomes "eth0", and it keeps
	 * the VLAN device's address settings. Both devices are shut down and the VLAN device is
	 * removed before the parent is rewritten and started.
	 */
	private InetInterface changeToNonVlanInterface(InetInterface inetInterface) throws SettingsUpdateException {
		logger.info("Changing to non-VLAN: " + inetInterface.toString());
		SystemInfo.getInstance().shutdownNetworkDevice(inetInterface.getName());
		InetInterface nonVlanInterface = new InetInterface(inetInterface);
		nonVlanInterface.setName(inetInterface.getName().substring(0, inetInterface.getName().indexOf('.')));
		nonVlanInterface.setVlanId(null);
		SystemInfo.getInstance().shutdownNetworkDevice(nonVlanInterface.getName());
		SystemInfo.getInstance().removeNetworkDevice(inetInterface.getName());
		SystemInfo.getInstance().setInetInterface(nonVlanInterface);
		SystemInfo.getInstance().activateNetworkDevice(nonVlanInterface.getName());
		logger.info("VLAN: " + inetInterface.toString());
		logger.info("Non-VLAN: " + nonVlanInterface.toString());
		return nonVlanInterface;
	}
	
	/**
	 * The parent keeps its current configuration and is only restarted. The old VLAN device is
	 * removed, and a new one named parent + "." + new id takes the requested settings.
	 */
	private InetInterface changeVlanInterface(InetInterface inetInterface) throws SettingsUpdateException {
		logger.info("Changing to new VLAN: " + inetInterface.toString());
		SystemInfo.getInstance().shutdownNetworkDevice(inetInterface.getName());
		String nonVlanInterfaceName = inetInterface.getName().substring(0, inetInterface.getName().indexOf('.'));
		SystemInfo.getInstance().shutdownNetworkDevice(nonVlanInterfaceName);
		SystemInfo.getInstance().removeNetworkDevice(inetInterface.getName());
		InetInterface newVlanInterface = new InetInterface(inetInterface);
		newVlanInterface.setName(nonVlanInterfaceName + "." + inetInterface.getVlanId());
		SystemInfo.getInstance().setInetInterface(newVlanInterface);
		SystemInfo.getInstance().activateNetworkDevice(nonVlanInterfaceName);
		SystemInfo.getInstance().activateNetworkDevice(newVlanInterface.getName());
		logger.info("Old VLAN: " + inetInterface.toString());
		logger.info("New VLAN: " + newVlanInterface.toString());
		return newVlanInterface;
	}
	
	public synchronized NetworkInfo getNetworkInfo() {
		return SystemInfo.getInstance().getNetworkInfo();
	}
	
	/**
	 * Null clears the host name to an empty string; any other value is trimmed first. The method
	 * fails if the current settings cannot be read.
	 */
	public synchronized void setHostName(String hostName) throws SettingsUpdateException {
		logger.info("Updating host name to: " + hostName);
		NetworkInfo networkInfo = SystemInfo.getInstance().getNetworkInfo();
		if (networkInfo == null)
			throw new SettingsUpdateException("Cannot read the network settings");
		if (hostName == null) {
			networkInfo.setHostname("");
		} else {
			networkInfo.setHostname(hostName.trim());
		}
		SystemInfo.getInstance().setNetworkInfo(networkInfo);
	}
	
	public synchronized String[] getDNSServers() {
		DNSInfo dnsInfo = SystemInfo.getInstance().getDNSInfo();
		return dnsInfo.getServerAddresses();
	}
	
	public synchronized void setDNSServers(String primaryDns, String secondaryDns) throws SettingsUpdateException {
		DNSInfo currentDnsInfo = SystemInfo.getInstance().getDNSInfo();
		ArrayList serverList = new ArrayList();
		if (primaryDns != null && primaryDns.compareTo("0.0.0.0") != 0) serverList.add(primaryDns);
		if (secondaryDns != null && secondaryDns.compareTo("0.0.0.0") != 0) serverList.add(secondaryDns);
		DNSInfo newDnsInfo = new DNSInfo(currentDnsInfo.getDomainName(), serverList);
		SystemInfo.getInstance().setDNSInfo(newDnsInfo);
	}
	
	/**
	 * Each step logs its own failure and continues, so a partial reset never throws. VLAN ids are
	 * cleared first, which turns each VLAN device back into its parent through setInetInterface.
	 */
	public synchronized void resetToFactoryDefault() {
		// Remove all VLAN interfaces
		ArrayList inetInterfaceList = getInetInterfaces();
		for (int i = 0; i < inetInterfaceList.size(); i++) {
			InetInterface inetInterface = (InetInterface)inetInterfaceList.get(i);
			if (inetInterface.getVlanId() != null) {
				inetInterface.setVlanId(null);
				try {
					setInetInterface(inetInterface);
				} catch (SettingsUpdateException e) {
					logger.error("Unable to remove VLAN interface " + inetInterface.getName(), e);
				}
			}
		}
		// The list is read again because the first pass can rename devices (for example "eth0.10"
		// becomes "eth0").
		inetInterfaceList = getInetInterfaces();
		for (int i = 0; i < inetInterfaceList.size(); i++) {
			InetInterface inetInterface = (InetInterface)inetInterfaceList.get(i);
			// Only eth0 and eth1 get fixed /24 addresses with a .1 gateway; any other interface
			// keeps its settings.
			if ("eth0".compareTo(inetInterface.getName()) == 0) {
				inetInterface.setIpAddress("192.168.1.100");
				inetInterface.setNetmask("255.255.255.0");
				inetInterface.setGateway("192.168.1.1");
				try {
					setInetInterface(inetInterface);
				} catch (SettingsUpdateException e) {
					logger.error("Unable to reset eth0", e);
				}
			} else if ("eth1".compareTo(inetInterface.getName()) == 0) {
				inetInterface.setIpAddress("192.168.2.100");
				inetInterface.setNetmask("255.255.255.0");
				inetInterface.setGateway("192.168.2.1");
				try {
					setInetInterface(inetInterface);
				} catch (SettingsUpdateException e) {
					logger.error("Unable to reset eth1", e);
				}
			}
		}
	
		// Reset the host name
		try {
			// An empty name goes through setHostName, which stores it without trimming.
			setHostName("");
		} catch (SettingsUpdateException e) {
			logger.error("Unable to reset hostname", e);
		}
	
		// Reset the DNS servers
		try {
			// Null for both servers leaves the DNS server list empty.
			setDNSServers(null, null);
		} catch (SettingsUpdateException e) {
			logger.error("Unable to reset DNS servers", e);
		}
	}
}
