package com.talnetix.base.settings;

/**
 * Settings of the SIP media server, which records calls sent to it with SIP: the SIP and RTP
 * addresses and ports, and the public addresses and ports used when the recorder sits behind NAT.
 * RTP uses even ports upwards from the base port, one per channel.
 */
public class SipMediaServerSettings extends MediaServerSettings {
	private static final long serialVersionUID = -2326748465188083976L;

	private String sipIpAddress;
	private int sipUdpPort;

	// Public address and port, used only when natInUse is set
	private String natSipIpAddress;
	private int natSipUdpPort;

	/**
	 * Defaults: disabled, SIP on port 5060 and RTP from port 20000 on eth1's factory address, no
	 * NAT.
	 */
	public SipMediaServerSettings() {
		super(20000);
		sipIpAddress = "192.168.2.100";
		sipUdpPort = 5060;
		natSipIpAddress = "10.0.0.1";
		natSipUdpPort = 5060;
	}

	public SipMediaServerSettings(SipMediaServerSettings other) {
		super(other);
		sipIpAddress = other.sipIpAddress;
		sipUdpPort = other.sipUdpPort;
		natSipIpAddress = other.natSipIpAddress;
		natSipUdpPort = other.natSipUdpPort;
	}

	//==============================================================================
	// Accessors
	//==============================================================================

	public String getSipIpAddress() {
		return sipIpAddress;
	}

	public void setSipIpAddress(String sipIpAddress) {
		this.sipIpAddress = sipIpAddress;
	}

	public int getSipUdpPort() {
		return sipUdpPort;
	}

	public void setSipUdpPort(int sipUdpPort) {
		this.sipUdpPort = sipUdpPort;
	}

	public String getNatSipIpAddress() {
		return natSipIpAddress;
	}

	public void setNatSipIpAddress(String natSipIpAddress) {
		this.natSipIpAddress = natSipIpAddress;
	}

	public int getNatSipUdpPort() {
		return natSipUdpPort;
	}

	public void setNatSipUdpPort(int natSipUdpPort) {
		this.natSipUdpPort = natSipUdpPort;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\nSipMediaServerSettings");
		sb.append("\nsip = "); sb.append(sipIpAddress); sb.append(":"); sb.append(sipUdpPort);
		sb.append("\nnatSip = "); sb.append(natSipIpAddress); sb.append(":"); sb.append(natSipUdpPort);
		sb.append(super.toString());
		sb.append("\n");
		return sb.toString();
	}
}
