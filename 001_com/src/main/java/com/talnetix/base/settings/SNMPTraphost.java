package com.talnetix.base.settings;

import java.io.Serializable;

/**
 * A host that receives the SNMP traps or informs of the recorder.
 */
public class SNMPTraphost implements Serializable {
	private static final long serialVersionUID = -6149888796434482182L;

	// Address (and optional port) of the trap receiver
	private String listeningAddress;

	private String community;

	// The trap kind, an SNMPTrapType code
	private int trapType;

	public SNMPTraphost() {
		listeningAddress = "";
		community = "public";
		trapType = SNMPTrapType.V2TRAP.getType();
	}

	public SNMPTraphost(SNMPTraphost other) {
		listeningAddress = other.listeningAddress;
		community = other.community;
		trapType = other.trapType;
	}

	public String getListeningAddress() {
		return listeningAddress;
	}

	public void setListeningAddress(String listeningAddress) {
		this.listeningAddress = listeningAddress;
	}

	public String getCommunity() {
		return community;
	}

	public void setCommunity(String community) {
		this.community = community;
	}

	public int getTrapType() {
		return trapType;
	}

	public void setTrapType(int trapType) {
		this.trapType = trapType;
	}

	@Override
	public String toString() {
		return "SNMPTraphost[listeningAddress=" + listeningAddress + ", community=" + community
			+ ", trapType=" + trapType + "]";
	}
}
