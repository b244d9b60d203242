package com.talnetix.base.settings;

import java.io.Serializable;

/**
 * The SNMP system group values of the recorder's agent: name, location and contact.
 */
public class SNMPSystemSettings implements Serializable {
	private static final long serialVersionUID = -7549279003824248891L;

	private String sysName;

	private String sysLocation;

	private String sysContact;

	public SNMPSystemSettings() {
		sysName = "";
		sysLocation = "";
		sysContact = "";
	}

	public SNMPSystemSettings(SNMPSystemSettings other) {
		sysName = other.sysName;
		sysLocation = other.sysLocation;
		sysContact = other.sysContact;
	}

	public String getSysName() {
		return sysName;
	}

	public void setSysName(String sysName) {
		this.sysName = sysName;
	}

	public String getSysLocation() {
		return sysLocation;
	}

	public void setSysLocation(String sysLocation) {
		this.sysLocation = sysLocation;
	}

	public String getSysContact() {
		return sysContact;
	}

	public void setSysContact(String sysContact) {
		this.sysContact = sysContact;
	}

	@Override
	public String toString() {
		return "SNMPSystemSettings[sysName=" + sysName + ", sysLocation=" + sysLocation
			+ ", sysContact=" + sysContact + "]";
	}
}
