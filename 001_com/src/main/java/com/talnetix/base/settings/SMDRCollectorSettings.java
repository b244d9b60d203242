package com.talnetix.base.settings;

import java.io.Serializable;

/**
 * Settings of the SMDR (CDR) collector: how call records are received from the PBX and which
 * parser reads them. No parser selected means CDR collection is off.
 */
public class SMDRCollectorSettings implements Serializable {
	private static final long serialVersionUID = -6472030599795735872L;

	// The collector, an SMDRCollectorType code
	private int collectorType;

	// Address to listen on (UDP, TCP server) or to connect to (TCP client)
	private String address;

	private int port;

	// If true a lone carriage return also ends a record
	private boolean useReturnAsLineBreak;

	// The selected parser; null if none
	private String parserName;

	// The parsers available on the recorder
	private String[] parserNames;

	/**
	 * Defaults: UDP collector on eth0's factory address, port 9000, no parser selected.
	 */
	public SMDRCollectorSettings() {
		collectorType = SMDRCollectorType.UDP.getType();
		address = "192.168.1.100";
		port = 9000;
		useReturnAsLineBreak = false;
		parserName = null;
		parserNames = new String[0];
	}

	public SMDRCollectorSettings(SMDRCollectorSettings other) {
		collectorType = other.collectorType;
		address = other.address;
		port = other.port;
		useReturnAsLineBreak = other.useReturnAsLineBreak;
		parserName = other.parserName;
		parserNames = other.parserNames.clone();
	}

	public int getCollectorType() {
		return collectorType;
	}

	public void setCollectorType(int collectorType) {
		this.collectorType = collectorType;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public boolean isUseReturnAsLineBreak() {
		return useReturnAsLineBreak;
	}

	public void setUseReturnAsLineBreak(boolean useReturnAsLineBreak) {
		this.useReturnAsLineBreak = useReturnAsLineBreak;
	}

	public String getParserName() {
		return parserName;
	}

	public void setParserName(String parserName) {
		this.parserName = parserName;
	}

	public String[] getParserNames() {
		return parserNames;
	}

	public void setParserNames(String[] parserNames) {
		this.parserNames = (parserNames == null) ? new String[0] : parserNames;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\nSMDRCollectorSettings");
		sb.append("\ncollectorType = "); sb.append(collectorType);
		sb.append("\naddress = "); sb.append(address);
		sb.append("\nport = "); sb.append(port);
		sb.append("\nuseReturnAsLineBreak = "); sb.append(useReturnAsLineBreak);
		sb.append("\nparserName = "); sb.append(parserName);
		sb.append("\nparserNames = "); sb.append(java.util.Arrays.asList(parserNames));
		sb.append("\n");
		return sb.toString();
	}
}
