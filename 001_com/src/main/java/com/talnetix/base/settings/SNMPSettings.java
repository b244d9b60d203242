package com.talnetix.base.settings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Settings of the recorder's SNMP agent: the address and port it listens on, the communities, the
 * system group values and the trap receivers.
 */
public class SNMPSettings implements Serializable {
	private static final long serialVersionUID = -555255136869407437L;

	private boolean snmpEnabled;

	// Address and UDP port the agent listens on
	private String ipAddress;
	private int port;

	// Communities; an empty community is not configured
	private String readCommunity;
	private String readWriteCommunity;

	private SNMPSystemSettings snmpSystemSettings;

	// SNMPTraphost objects
	private List snmpTraphosts;

	/**
	 * Defaults: agent off, on eth0's factory address and port 161, read community "public", no
	 * read-write community and no trap receivers.
	 */
	public SNMPSettings() {
		snmpEnabled = false;
		ipAddress = "192.168.1.100";
		port = 161;
		readCommunity = "public";
		readWriteCommunity = "";
		snmpSystemSettings = new SNMPSystemSettings();
		snmpTraphosts = new ArrayList();
	}

	/**
	 * Copies the system settings and trap receivers too.
	 */
	public SNMPSettings(SNMPSettings other) {
		snmpEnabled = other.snmpEnabled;
		ipAddress = other.ipAddress;
		port = other.port;
		readCommunity = other.readCommunity;
		readWriteCommunity = other.readWriteCommunity;
		snmpSystemSettings = new SNMPSystemSettings(other.snmpSystemSettings);
		snmpTraphosts = new ArrayList();
		Iterator itr = other.snmpTraphosts.iterator();
		while (itr.hasNext()) {
			snmpTraphosts.add(new SNMPTraphost((SNMPTraphost)itr.next()));
		}
	}

	public boolean isSnmpEnabled() {
		return snmpEnabled;
	}

	public void setSnmpEnabled(boolean snmpEnabled) {
		this.snmpEnabled = snmpEnabled;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getReadCommunity() {
		return readCommunity;
	}

	public void setReadCommunity(String readCommunity) {
		this.readCommunity = readCommunity;
	}

	public String getReadWriteCommunity() {
		return readWriteCommunity;
	}

	public void setReadWriteCommunity(String readWriteCommunity) {
		this.readWriteCommunity = readWriteCommunity;
	}

	public SNMPSystemSettings getSnmpSystemSettings() {
		return snmpSystemSettings;
	}

	public void setSnmpSystemSettings(SNMPSystemSettings snmpSystemSettings) {
		this.snmpSystemSettings = snmpSystemSettings;
	}

	public List getSnmpTraphosts() {
		return snmpTraphosts;
	}

	public void setSnmpTraphosts(List snmpTraphosts) {
		this.snmpTraphosts = (snmpTraphosts == null) ? new ArrayList() : snmpTraphosts;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\nSNMPSettings");
		sb.append("\nsnmpEnabled = "); sb.append(snmpEnabled);
		sb.append("\nipAddress = "); sb.append(ipAddress);
		sb.append("\nport = "); sb.append(port);
		sb.append("\nsnmpSystemSettings = "); sb.append(snmpSystemSettings);
		sb.append("\nsnmpTraphosts = "); sb.append(snmpTraphosts);
		sb.append("\n");
		return sb.toString();
	}
}
