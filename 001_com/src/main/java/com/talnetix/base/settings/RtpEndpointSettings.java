package com.talnetix.base.settings;

import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * An RTP endpoint watched by the VoIP sniffer: the endpoint address, the ports it sends (Tx) and
 * receives (Rx) on, the VoX timeout and the RTP event payload types. A port specification is a
 * comma separated list of ports and port ranges, e.g. "5000,5002,6000-6010"; null means none.
 */
public class RtpEndpointSettings extends RtpReceiverSettings {
	private static final long serialVersionUID = 6726096462191498183L;

	private String txPort;

	private String rxPort;

	public RtpEndpointSettings() {
		// Not configured yet
		super("0.0.0.0");
		txPort = null;
		rxPort = null;
	}

	public RtpEndpointSettings(RtpEndpointSettings other) {
		super(other);
		txPort = other.txPort;
		rxPort = other.rxPort;
	}

	//==============================================================================
	// Accessors
	//==============================================================================

	public String getTxPort() {
		return txPort;
	}

	/**
	 * @throws IllegalArgumentException if the port specification is not valid
	 */
	public void setTxPort(String txPort) {
		if (txPort != null) getPortList(txPort);
		this.txPort = txPort;
	}

	public String getRxPort() {
		return rxPort;
	}

	/**
	 * @throws IllegalArgumentException if the port specification is not valid
	 */
	public void setRxPort(String rxPort) {
		if (rxPort != null) getPortList(rxPort);
		this.rxPort = rxPort;
	}

	//==============================================================================
	// Other methods
	//==============================================================================

	/**
	 * Expands a port specification, e.g. "5000,6000-6002" gives 5000, 6000, 6001, 6002.
	 *
	 * @return the ports as Integer objects, in the order given
	 * @throws IllegalArgumentException if an entry is not a port 1 to 65535 or a range of such
	 * ports
	 */
	public List getPortList(String ports) {
		if (ports == null) throw new IllegalArgumentException("No ports specified");
		List portList = new LinkedList();
		StringTokenizer st = new StringTokenizer(ports, ",");
		if (!st.hasMoreTokens()) throw new IllegalArgumentException("No ports specified");
		while (st.hasMoreTokens()) {
			String entry = st.nextToken().trim();
			int dash = entry.indexOf('-');
			if (dash < 0) {
				portList.add(Integer.valueOf(parsePort(entry)));
			} else {
				int first = parsePort(entry.substring(0, dash).trim());
				int last = parsePort(entry.substring(dash + 1).trim());
				if (last < first) throw new IllegalArgumentException("Invalid port range " + entry);
				for (int port = first; port <= last; port++) {
					portList.add(Integer.valueOf(port));
				}
			}
		}
		return portList;
	}

	private static int parsePort(String port) {
		// NumberFormatException is an IllegalArgumentException
		int value = Integer.parseInt(port);
		if (value < 1 || value > 65535) throw new IllegalArgumentException("Invalid port " + port);
		return value;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("RtpEndpointSettings["); sb.append(super.toString());
		sb.append(", txPort="); sb.append(txPort);
		sb.append(", rxPort="); sb.append(rxPort);
		sb.append("]");
		return sb.toString();
	}
}
