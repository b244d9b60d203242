package com.talnetix.base.settings;

import java.io.Serializable;

/**
 * Settings of the remote manager: the address and port base the RMI services are bound to, the
 * limits on remote monitor and playback sessions, and dial-up access.
 */
public class RemoteManagerSettings implements Serializable {
	private static final long serialVersionUID = 4037167000679703184L;

	// Address the RMI services bind to; eth0's factory address by default
	private String ipAddress;

	// Host name published instead of the address; null or empty if none
	private String hostName;

	// The RMI registry and services listen on this port; the RTSP monitor server on the next one,
	// the call-status feed on the one after
	private int portBase;

	// Maximum number of concurrent remote monitor or playback sessions
	private int maxRemoteSessions;

	// Maximum length of a remote session in seconds
	private int maxSessionDuration;

	private boolean dialupEnabled;

	/**
	 * Defaults: 192.168.1.100, port base 10010, 5 sessions of at most an hour, no dial-up.
	 */
	public RemoteManagerSettings() {
		ipAddress = "192.168.1.100";
		hostName = null;
		portBase = 10010;
		maxRemoteSessions = 5;
		maxSessionDuration = 3600;
		dialupEnabled = false;
	}

	public RemoteManagerSettings(RemoteManagerSettings other) {
		ipAddress = other.ipAddress;
		hostName = other.hostName;
		portBase = other.portBase;
		maxRemoteSessions = other.maxRemoteSessions;
		maxSessionDuration = other.maxSessionDuration;
		dialupEnabled = other.dialupEnabled;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public int getPortBase() {
		return portBase;
	}

	public void setPortBase(int portBase) {
		this.portBase = portBase;
	}

	public int getMaxRemoteSessions() {
		return maxRemoteSessions;
	}

	public void setMaxRemoteSessions(int maxRemoteSessions) {
		this.maxRemoteSessions = maxRemoteSessions;
	}

	public int getMaxSessionDuration() {
		return maxSessionDuration;
	}

	public void setMaxSessionDuration(int maxSessionDuration) {
		this.maxSessionDuration = maxSessionDuration;
	}

	public boolean isDialupEnabled() {
		return dialupEnabled;
	}

	public void setDialupEnabled(boolean dialupEnabled) {
		this.dialupEnabled = dialupEnabled;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\nRemoteManagerSettings");
		sb.append("\nipAddress = "); sb.append(ipAddress);
		sb.append("\nhostName = "); sb.append(hostName);
		sb.append("\nportBase = "); sb.append(portBase);
		sb.append("\nmaxRemoteSessions = "); sb.append(maxRemoteSessions);
		sb.append("\nmaxSessionDuration = "); sb.append(maxSessionDuration);
		sb.append("\ndialupEnabled = "); sb.append(dialupEnabled);
		sb.append("\n");
		return sb.toString();
	}
}
