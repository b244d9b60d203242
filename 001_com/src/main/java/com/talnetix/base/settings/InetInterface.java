package com.talnetix.base.settings;

import java.io.Serializable;

/**
 * A network interface of the recorder as read from the operating system: name, hardware address,
 * IPv4 settings and VLAN ID. The usedBy flags are not configuration; NetworkService sets them to
 * show which recorder services are bound to the interface.
 */
public class InetInterface implements Serializable {
	private static final long serialVersionUID = 8253581880545788142L;

	//===================================================================
	// Instance data
	//===================================================================

	// Device name, e.g. "eth0" or "eth0.10" for a VLAN device
	private String name;

	private String hardwareAddress;

	// False if the address comes from DHCP
	private boolean staticIp;

	// IPv4 settings; a null address means the interface has none
	private String ipAddress;
	private String netmask;
	private String network;
	private String gateway;

	// VLAN ID; null for a non-VLAN interface
	private String vlanId;

	// The address the interface had when it was read
	private String oldIpAddress;

	// Services bound to the interface
	private boolean usedByRmi;
	private boolean usedBySnmpAgent;
	private boolean usedByLocalSniffer;
	private boolean usedByRemoteSniffer;
	private boolean usedByRtpStreams;
	private boolean usedByRtpStreamPairs;
	private boolean usedByVrpService;
	private boolean usedByMsSip;
	private boolean usedByMsRtp;
	private boolean usedByRtsp;
	private boolean usedByRtspRtp;


	//===================================================================
	// Constructors
	//===================================================================

	public InetInterface() {
		staticIp = true;
	}

	public InetInterface(InetInterface other) {
		name = other.name;
		hardwareAddress = other.hardwareAddress;
		staticIp = other.staticIp;
		ipAddress = other.ipAddress;
		netmask = other.netmask;
		network = other.network;
		gateway = other.gateway;
		vlanId = other.vlanId;
		oldIpAddress = other.oldIpAddress;
		usedByRmi = other.usedByRmi;
		usedBySnmpAgent = other.usedBySnmpAgent;
		usedByLocalSniffer = other.usedByLocalSniffer;
		usedByRemoteSniffer = other.usedByRemoteSniffer;
		usedByRtpStreams = other.usedByRtpStreams;
		usedByRtpStreamPairs = other.usedByRtpStreamPairs;
		usedByVrpService = other.usedByVrpService;
		usedByMsSip = other.usedByMsSip;
		usedByMsRtp = other.usedByMsRtp;
		usedByRtsp = other.usedByRtsp;
		usedByRtspRtp = other.usedByRtspRtp;
	}

	//==============================================================================
	// Accessors
	//==============================================================================

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHardwareAddress() {
		return hardwareAddress;
	}

	public void setHardwareAddress(String hardwareAddress) {
		this.hardwareAddress = hardwareAddress;
	}

	public void setStaticIp(boolean staticIp) {
		this.staticIp = staticIp;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getNetmask() {
		return netmask;
	}

	public void setNetmask(String netmask) {
		this.netmask = netmask;
	}

	public String getNetwork() {
		return network;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public String getGateway() {
		return gateway;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}

	public String getVlanId() {
		return vlanId;
	}

	public void setVlanId(String vlanId) {
		this.vlanId = vlanId;
	}

	public String getOldIpAddress() {
		return oldIpAddress;
	}

	public void setOldIpAddress(String oldIpAddress) {
		this.oldIpAddress = oldIpAddress;
	}

	public boolean isUsedByRmi() {
		return usedByRmi;
	}

	public void setUsedByRmi(boolean usedByRmi) {
		this.usedByRmi = usedByRmi;
	}

	public boolean isUsedBySnmpAgent() {
		return usedBySnmpAgent;
	}

	public void setUsedBySnmpAgent(boolean usedBySnmpAgent) {
		this.usedBySnmpAgent = usedBySnmpAgent;
	}

	public void setUsedByLocalSniffer(boolean usedByLocalSniffer) {
		this.usedByLocalSniffer = usedByLocalSniffer;
	}

	public boolean isUsedByRemoteSniffer() {
		return usedByRemoteSniffer;
	}

	public void setUsedByRemoteSniffer(boolean usedByRemoteSniffer) {
		this.usedByRemoteSniffer = usedByRemoteSniffer;
	}

	public boolean isUsedByRtpStreams() {
		return usedByRtpStreams;
	}

	public void setUsedByRtpStreams(boolean usedByRtpStreams) {
		this.usedByRtpStreams = usedByRtpStreams;
	}

	public boolean isUsedByRtpStreamPairs() {
		return usedByRtpStreamPairs;
	}

	public void setUsedByRtpStreamPairs(boolean usedByRtpStreamPairs) {
		this.usedByRtpStreamPairs = usedByRtpStreamPairs;
	}

	public boolean isUsedByVrpService() {
		return usedByVrpService;
	}

	public void setUsedByVrpService(boolean usedByVrpService) {
		this.usedByVrpService = usedByVrpService;
	}

	public boolean isUsedByMsSip() {
		return usedByMsSip;
	}

	public void setUsedByMsSip(boolean usedByMsSip) {
		this.usedByMsSip = usedByMsSip;
	}

	public boolean isUsedByMsRtp() {
		return usedByMsRtp;
	}

	public void setUsedByMsRtp(boolean usedByMsRtp) {
		this.usedByMsRtp = usedByMsRtp;
	}

	public boolean isUsedByRtsp() {
		return usedByRtsp;
	}

	public void setUsedByRtsp(boolean usedByRtsp) {
		this.usedByRtsp = usedByRtsp;
	}

	public boolean isUsedByRtspRtp() {
		return usedByRtspRtp;
	}

	public void setUsedByRtspRtp(boolean usedByRtspRtp) {
		this.usedByRtspRtp = usedByRtspRtp;
	}

	//==============================================================================
	// Derived usage
	//==============================================================================

	/**
	 * @return true if the local or a remote VoIP sniffer uses the interface
	 */
	public boolean isUsedBySniffer() {
		return usedByLocalSniffer || usedByRemoteSniffer;
	}

	/**
	 * @return true if a telephony provider (VoIP sniffer or recording services) uses the interface
	 */
	public boolean isUsedByTelephonyProvider() {
		return isUsedBySniffer() || usedByRtpStreams || usedByRtpStreamPairs || usedByVrpService
			|| usedByMsSip || usedByMsRtp || usedByRtsp || usedByRtspRtp;
	}

	/**
	 * @return true if a service bound to the interface address needs it to keep an address. The
	 * local sniffer listens on the device and needs none.
	 */
	public boolean isIPMandatory() {
		return usedByRmi || usedBySnmpAgent || usedByRemoteSniffer || usedByRtpStreams
			|| usedByRtpStreamPairs || usedByVrpService || usedByMsSip || usedByMsRtp
			|| usedByRtsp || usedByRtspRtp;
	}

	/**
	 * @return the services using the interface, comma separated; empty if none
	 */
	public String getDescription() {
		StringBuffer sb = new StringBuffer();
		appendUsage(sb, usedByRmi, "RMI");
		appendUsage(sb, usedBySnmpAgent, "SNMP");
		appendUsage(sb, usedByLocalSniffer, "Sniffer");
		appendUsage(sb, usedByRemoteSniffer, "Packet collector");
		appendUsage(sb, usedByRtpStreams, "RTP streams");
		appendUsage(sb, usedByRtpStreamPairs, "RTP stream pairs");
		appendUsage(sb, usedByVrpService, "VRP");
		appendUsage(sb, usedByMsSip, "SIP");
		appendUsage(sb, usedByMsRtp, "SIP RTP");
		appendUsage(sb, usedByRtsp, "RTSP");
		appendUsage(sb, usedByRtspRtp, "RTSP RTP");
		return sb.toString();
	}

	private static void appendUsage(StringBuffer sb, boolean used, String usage) {
		if (!used) return;
		if (sb.length() > 0) sb.append(", ");
		sb.append(usage);
	}

	//==============================================================================
	// Other methods
	//==============================================================================

	private static boolean same(String a, String b) {
		return (a == null) ? (b == null) : a.equals(b);
	}

	/**
	 * Interfaces are equal when their configuration is: name, hardware address, address settings
	 * and VLAN ID. The usedBy flags and the old address are not compared.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof InetInterface)) return false;
		InetInterface other = (InetInterface)o;
		return same(name, other.name)
			&& same(hardwareAddress, other.hardwareAddress)
			&& staticIp == other.staticIp
			&& same(ipAddress, other.ipAddress)
			&& same(netmask, other.netmask)
			&& same(network, other.network)
			&& same(gateway, other.gateway)
			&& same(vlanId, other.vlanId);
	}

	@Override
	public int hashCode() {
		return (name == null) ? 0 : name.hashCode();
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("InetInterface[name="); sb.append(name);
		sb.append(", hardwareAddress="); sb.append(hardwareAddress);
		sb.append(", staticIp="); sb.append(staticIp);
		sb.append(", ipAddress="); sb.append(ipAddress);
		sb.append(", netmask="); sb.append(netmask);
		sb.append(", network="); sb.append(network);
		sb.append(", gateway="); sb.append(gateway);
		sb.append(", vlanId="); sb.append(vlanId);
		sb.append(", usage="); sb.append(getDescription());
		sb.append("]");
		return sb.toString();
	}
}
