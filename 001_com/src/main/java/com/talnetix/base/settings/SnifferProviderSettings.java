/*
 * Holds the configuration of a signalling and voice sniffing provider: the call manager and client
 * connection types as integer indices, the LAN port, the service port and address, a list of RTP
 * endpoints and a trace flag. All three constructors go through the setters, so defaults, explicit
 * values and copies get the same checks, and a bad value throws IllegalArgumentException. The
 * endpoint list is copied on every set and get, so callers never hold the internal list. toString
 * relies on the type indices that the setters have range-checked.
 */
package com.talnetix.base.settings;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Encapsulated parameters of a signalling and voice sniffing provider
 */
public class SnifferProviderSettings implements Serializable {
	private static final long serialVersionUID = 4629157424046665848L;

	//===================================================================
	// Instance data
	//===================================================================

	// The call manager type
	private int callManagerType;

	// The type of client connection
	private int clientConnectionType;

	// The LAN port the sniffer is attached to
	private String lanPort;

	// The UDP or TCP service port
	private int servicePort;

	// The UDP or TCP service IP address
	private String serviceAddress;

	// If true output signalling to console
	private boolean traceSignalling;

	// The list of RTP endpoint configurations
	private List rtpEndpoints;


	//===================================================================
	// Constructors
	//===================================================================

	public SnifferProviderSettings(SnifferCallManagerType callManagerType,
			SnifferClientConnectionType clientConnectionType, String lanPort,
			int servicePort, String serviceAddress,
			List rtpEndpoints, boolean traceSignalling)
	{
		// The enum arguments are turned into their integer type codes here, so a null enum throws
		// NullPointerException before any range check runs.
		setCallManagerType(callManagerType.getType());
		setClientConnectionType(clientConnectionType.getType());
		setLanPort(lanPort);
		setServicePort(servicePort);
		setServiceAddress(serviceAddress);
		setRtpEndpoints(rtpEndpoints);
		setTraceSignalling(traceSignalling);
	}

	/**
	 * Every value is checked again on copy. The endpoint list is copied twice, once by the getter
	 * and once by the setter, but the endpoint objects themselves are shared with the source.
	 */
	public SnifferProviderSettings(SnifferProviderSettings other) {
		setCallManagerType(other.getCallManagerType());
		setClientConnectionType(other.getClientConnectionType());
		setLanPort(other.getLanPort());
		setServicePort(other.getServicePort());
		setServiceAddress(other.getServiceAddress());
		setRtpEndpoints(other.getRtpEndpoints());
		setTraceSignalling(other.isTraceSignalling());
	}

	public SnifferProviderSettings(){
		// Set default settings
		setCallManagerType(SnifferCallManagerType.SIP.getType());
		setClientConnectionType(SnifferClientConnectionType.EMBEDDED.getType());
		setLanPort("eth1");
		setServicePort(10020);
		// This default must pass the address resolution check in setServiceAddress, or the
		// no-argument constructor throws.
		setServiceAddress("192.168.2.200");
		setRtpEndpoints(new LinkedList());
		setTraceSignalling(false);
	}

	//==============================================================================
	// Accessors
	//==============================================================================


	public int getCallManagerType() {
		return callManagerType;
	}

	public void setCallManagerType(int callManagerType) {
		// The value is later used as an index into SnifferCallManagerType.types by toString, so a
		// value equal to types.length is rejected.
		if(callManagerType < 0 || callManagerType >= SnifferCallManagerType.types.length) {
			throw new IllegalArgumentException("Invalid call manager type " + callManagerType);
		}
		this.callManagerType = callManagerType;
	}

	public int getClientConnectionType() {
		return clientConnectionType;
	}

	public void setClientConnectionType(int clientConnectionType) {
		if(clientConnectionType < 0 || clientConnectionType >= SnifferClientConnectionType.types.length) {
			throw new IllegalArgumentException("Invalid client connection type " + clientConnectionType);
		}
		this.clientConnectionType = clientConnectionType;
	}

	public String getLanPort() {
		return lanPort;
	}

	public void setLanPort(String lanPort) {
		if(lanPort == null) throw new IllegalArgumentException("Request does not specify LAN port");
		// Only null is refused here; an empty LAN port string is accepted.
		this.lanPort = new String(lanPort);
	}

	public String getServiceAddress() {
		return serviceAddress;
	}

	public void setServiceAddress(String serviceIpAddress) {
		if(serviceIpAddress == null || "".compareTo(serviceIpAddress) == 0) throw new IllegalArgumentException("Specify a valid IP address");

		// Test we have a validly defined IP address
		try {
			// getByName accepts a literal IP address or a host name, and a host name may need a
			// DNS lookup. Only the original text is stored, not the resolved address.
			InetAddress.getByName(serviceIpAddress);
		}
		catch(UnknownHostException e) {
			throw new IllegalArgumentException("Invalid IP address", e);
		}
		this.serviceAddress = new String(serviceIpAddress);
	}

	public int getServicePort() {
		return servicePort;
	}

	public void setServicePort(int servicePort) {
		// Allow user configuration of any unprivileged port
		if(servicePort <= 1024 || servicePort > 65535) {
			throw new IllegalArgumentException("Invalid TCP/UDP port. Must be between 1025 and 65535 inclusive.");
		}
		this.servicePort = servicePort;
	}


	public boolean isTraceSignalling() {
		return traceSignalling;
	}

	public void setTraceSignalling(boolean traceSignalling) {
		this.traceSignalling = traceSignalling;
	}


	public List getRtpEndpoints() {
		// Returns a new list, so adding to it or removing from it leaves the stored endpoints
		// unchanged.
		List re = new LinkedList();
		Iterator itr = rtpEndpoints.iterator();
		while(itr.hasNext()) {
			re.add(itr.next());
		}
		return re;
	}

	public void setRtpEndpoints(List rtpEndpoints) {
		// The field is replaced before the empty check, so null or empty input leaves an empty
		// list rather than null, which getRtpEndpoints and toString need.
		this.rtpEndpoints = new LinkedList();

		// Copy to internal list
		if(rtpEndpoints == null || rtpEndpoints.size() == 0) return;
		Iterator itr = rtpEndpoints.iterator();
		while(itr.hasNext()) {
			this.rtpEndpoints.add(itr.next());
		}
	}





	//==============================================================================
	// Other methods
	//==============================================================================


	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\nSnifferProviderSettings");
		// Indexes the types arrays directly with the stored codes, relying on the range checks in
		// the setters.
		sb.append("\ncallManagerType = "); sb.append(SnifferCallManagerType.types[callManagerType].toString());
		sb.append("\nclientConnectionType = "); sb.append(SnifferClientConnectionType.types[clientConnectionType].toString());
		sb.append("\nlanPort = "); sb.append(lanPort);
		sb.append("\nservicePort = "); sb.append(servicePort);
		sb.append("\nserviceAddress = "); sb.append(serviceAddress);
		sb.append("\nrtpEndpoints = "); sb.append(rtpEndpoints.toString());
		sb.append("\ntraceSignalling = "); sb.append(traceSignalling);
		sb.append("\n");

		return sb.toString();
	}

}
