package com.talnetix.base.settings;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Encapsulated VRP Service settings
 */
public class VrpServiceSettings implements Serializable {
	/**
	 * Fixed serial version so stored settings stay readable across builds with a compatible field
	 * layout.
	 */
	private static final long serialVersionUID = 7099536935198808819L;

	//===================================================================
	// Instance data
	//===================================================================

	//True if the VRP API is to be enabled
	private boolean enabled;

	// IP address to listen for VRP requests on
	private String ipAddress;

	// UDP port to listen for VRP requests on
	private int udpPort;

	// VOX timeout for VRP initiated group calls
	private int voxTimeout;

	// The addressing scheme
	private int addressScheme;

	// The list of VRP fleet definitions
	private List fleetsList;

	// If true output signalling to console
	private boolean traceSignalling;



	//===================================================================
	// Constructors
	//===================================================================

	/**
	 * Create a settings object with the specified details
	 * @param enabled if true enable or start VRP service
	 * @param ipAddress
	 * @param udpPort
	 * @param voxTimeout
	 * @param addressScheme
	 * @param fleetsList
	 * @param traceSignalling
	 */
	public VrpServiceSettings(
			boolean enabled, String ipAddress, int udpPort, int voxTimeout,
			VrpAddressType addressScheme, List fleetsList, boolean traceSignalling)
	{
		// Every field goes through its validating setter, so an out-of-range argument throws
		// IllegalArgumentException.
		setEnabled(enabled);
		setIpAddress(ipAddress);
		setUdpPort(udpPort);
		setVoxTimeout(voxTimeout);
		setAddressScheme(addressScheme.getType());
		setFleetsList(fleetsList);
		setTraceSignalling(traceSignalling);
	}

	/**
	 * Create a VRP settings object with default settings
	 */
	public VrpServiceSettings() {
		setEnabled(false);
		// Defaults: disabled, UDP port 9999, VoX timeout 15 (the top of the allowed range),
		// MPT1327 addressing, and an empty fleet list.
		setIpAddress("192.168.2.100");
		setUdpPort(9999);
		setVoxTimeout(15);
		setAddressScheme(VrpAddressType.MPT1327.getType());
		setFleetsList(null);
		setTraceSignalling(false);
	}


	/**
	 * Constructor that copies the contents of the specified instance
	 * @param other
	 */
	public VrpServiceSettings(VrpServiceSettings other) {
		// Reads the other instance's fields directly and re-validates them through the setters.
		setEnabled(other.enabled);
		setIpAddress(other.ipAddress);
		setUdpPort(other.udpPort);
		setVoxTimeout(other.voxTimeout);
		setAddressScheme(other.addressScheme);
		setFleetsList(other.fleetsList);
		setTraceSignalling(other.traceSignalling);
	}

	//==============================================================================
	// Accessors
	//==============================================================================


	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}


	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		if(ipAddress == null || "".compareTo(ipAddress) == 0) throw new IllegalArgumentException("Specify a valid IP address");
		// Test we have a validly defined IP address
		try {
			// May perform a DNS lookup for a host name; the text itself is what gets stored.
			InetAddress.getByName(ipAddress);
		}
		catch(UnknownHostException e) {
			throw new IllegalArgumentException("Invalid IP address", e);
		}
		this.ipAddress = ipAddress;
	}

	public int getUdpPort() {
		return udpPort;
	}

	public void setUdpPort(int udpPort) {
		// Only ports 1025 to 65535 are accepted, the same range as the sniffer service port.
		if(udpPort <= 1024 || udpPort > 65535) {
			throw new IllegalArgumentException("Invalid UDP port. Must be between 1025 and 65535 inclusive.");
		}
		this.udpPort = udpPort;
	}

	public int getVoxTimeout() {
		return voxTimeout;
	}

	public void setVoxTimeout(int voxTimeout) {
		// The allowed range is 2 to 15 inclusive. The analog channel timeout has no such check.
		if(voxTimeout < 2 || voxTimeout > 15) {
			throw new IllegalArgumentException("Invalid VoX timeout. Must be between 2 and 15 inclusive.");
		}
		this.voxTimeout = voxTimeout;
	}

	public int getAddressScheme() {
		return addressScheme;
	}

	public void setAddressScheme(int addressScheme) {
		// The code must be a valid index into VrpAddressType.types.
		if(addressScheme < 0 || addressScheme >= VrpAddressType.types.length) {
			throw new IllegalArgumentException("Invalid VRP addressing scheme " + addressScheme);
		}
		this.addressScheme = addressScheme;
	}

	public List getFleetsList() {
		return fleetsList;
	}

	public void setFleetsList(List fleetsList) {
		// Create any internal list structures
		this.fleetsList = new LinkedList();

		// Copy to internal list
		if(fleetsList == null || fleetsList.size() == 0) return;
		// A null or empty argument returns early, leaving the fresh empty list in place.
		Iterator itr = fleetsList.iterator();
		while(itr.hasNext()) {
			this.fleetsList.add(itr.next());
		}
	}


	public boolean isTraceSignalling() {
		return traceSignalling;
	}

	public void setTraceSignalling(boolean traceSignalling) {
		this.traceSignalling = traceSignalling;
	}



	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\nVrpServiceSettings");
		sb.append("\nenabled="); sb.append(enabled);
		sb.append("\nipAddress="); sb.append(ipAddress);
		sb.append("\nudpPort="); sb.append(udpPort);
		sb.append("\nvoxTimeout="); sb.append(voxTimeout);
		sb.append("\naddressScheme="); sb.append(addressScheme);
		sb.append("\nVRP Fleets [");
		// Every element is cast to VrpFleet, so the fleet list must hold only VrpFleet objects or
		// a ClassCastException is thrown.
		Iterator itr = fleetsList.iterator();
		while(itr.hasNext()) {
			VrpFleet f = (VrpFleet)itr.next();
			sb.append(f.toString());
		}
		sb.append("]");
		sb.append("\ntraceSignalling = "); sb.append(traceSignalling);
		return sb.toString();
	}

}
