package com.dorlatro.appliance.vrpms;

import com.dorlatro.appliance.MediaServerConfiguration;
import com.dorlatro.protocol.mpt.MptAddressType;

import java.util.Vector;

/**
 * Configuration of the VRP media server: the UDP socket VRP RTP is received on, the voice
 * activity timeout, and the MPT addressing of the radio ids (MPT 1343 with its fleets, kept as
 * the property list vrp.fleet.N).
 */
public class VrpMediaServerConfiguration extends MediaServerConfiguration {

	public static final String VRP_IP = "vrp.ip";
	public static final String VRP_PORT = "vrp.port";
	public static final String VRP_TRACE = "vrp.trace";
	public static final String VRP_VOX_TIMEOUT = "vrp.vox.timeout";
	public static final String VRP_ADDRESS_SCHEME = "vrp.address.scheme";
	public static final String VRP_FLEET = "vrp.fleet";

	public VrpMediaServerConfiguration(VrpMediaServerProperties appProperties) {
		super(appProperties);
	}

	public String getVrpIp() {
		return getAsString(VRP_IP);
	}

	public void setVrpIp(String ip) {
		validateAsIp(ip);
		setProperty(VRP_IP, ip);
	}

	public int getVrpPort() {
		return getAsUnsignedInt(VRP_PORT);
	}

	public void setVrpPort(int port) {
		validateAsPort(port);
		setProperty(VRP_PORT, Integer.toString(port));
	}

	public boolean isVrpTrace() {
		Boolean trace = getAsBoolean(VRP_TRACE, true);
		return (trace == null) ? false : trace;
	}

	public void setVrpTrace(boolean trace) {
		setProperty(VRP_TRACE, Boolean.toString(trace));
	}

	/**
	 * @return seconds without audio after which a call ends
	 */
	public int getVoXTimeout() {
		return getAsUnsignedInt(VRP_VOX_TIMEOUT);
	}

	public void setVoXTimeout(int timeout) {
		validateAsTimeout(timeout);
		setProperty(VRP_VOX_TIMEOUT, Integer.toString(timeout));
	}

	/**
	 * @return the address scheme, or null if none is set
	 */
	public MptAddressType getAddressSchemeType() {
		String scheme = getAsString(VRP_ADDRESS_SCHEME, true);
		return (scheme == null) ? null : MptAddressType.valueOf(scheme);
	}

	/**
	 * @param scheme name of an {@link MptAddressType}
	 */
	public void setAddressSchemeType(String scheme) {
		try {
			MptAddressType.valueOf(scheme);
		} catch (RuntimeException e) {
			throw new IllegalArgumentException("Invalid address scheme " + scheme, e);
		}
		setProperty(VRP_ADDRESS_SCHEME, scheme);
	}

	public VrpFleet[] getVrpFleets() {
		Vector<String> valueList = getPropertyList(VRP_FLEET);
		VrpFleet[] fleets = new VrpFleet[valueList.size()];
		for (int idx = 0; idx < fleets.length; idx++) {
			fleets[idx] = VrpFleet.valueOf(valueList.get(idx));
		}
		return fleets;
	}

	public void setVrpFleets(VrpFleet[] fleets) {
		Vector<String> valueList = new Vector<String>();
		for (VrpFleet fleet : fleets) {
			valueList.add(fleet.toString());
		}
		setPropertyList(VRP_FLEET, valueList);
	}
}
