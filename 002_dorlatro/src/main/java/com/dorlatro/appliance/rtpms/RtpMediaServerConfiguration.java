package com.dorlatro.appliance.rtpms;

import com.dorlatro.appliance.MediaServerConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Configuration of the RTP media server: its unicast and multicast service access points, kept
 * as the property lists rtp.sap.N and rtp.msap.N.
 */
public class RtpMediaServerConfiguration extends MediaServerConfiguration {

	public static final String RTP_SAP = "rtp.sap";
	public static final String RTP_MULTICAST_SAP = "rtp.msap";

	public RtpMediaServerConfiguration(RtpMediaServerProperties appProperties) {
		super(appProperties);
	}

	public RtpSap[] getRtpSaps() {
		Vector<String> valueList = getPropertyList(RTP_SAP);
		RtpSap[] saps = new RtpSap[valueList.size()];
		for (int idx = 0; idx < saps.length; idx++) {
			saps[idx] = RtpSap.valueOf(valueList.get(idx));
		}
		return saps;
	}

	public void setRtpSaps(RtpSap[] saps) {
		Vector<String> valueList = new Vector<String>();
		for (RtpSap sap : saps) {
			validateAsIp(sap.getIp());
			validateAsPortRegex(sap.getUdpPort());
			validateAsTimeout(sap.getVoxTimeout());
			validateAsRtpPt(sap.getEventsPt());
			validateAsRtpPt(sap.getNamedEventPt());
			validateAsRtpPt(sap.getToneEventPt());
			valueList.add(sap.toString());
		}
		setPropertyList(RTP_SAP, valueList);
	}

	public RtpMulticastSap[] getRtpMulticastSaps() {
		Vector<String> valueList = getPropertyList(RTP_MULTICAST_SAP);
		RtpMulticastSap[] saps = new RtpMulticastSap[valueList.size()];
		for (int idx = 0; idx < saps.length; idx++) {
			saps[idx] = RtpMulticastSap.valueOf(valueList.get(idx));
		}
		return saps;
	}

	public void setRtpMulticastSaps(RtpMulticastSap[] saps) {
		Vector<String> valueList = new Vector<String>();
		for (RtpMulticastSap sap : saps) {
			validateAsMulticastIp(sap.getGroupIp());
			validateAsPortRegex(sap.getUdpPort());
			validateAsNetworkInterface(sap.getNiName());
			validateAsTimeout(sap.getVoxTimeout());
			validateAsRtpPt(sap.getEventsPt());
			validateAsRtpPt(sap.getNamedEventPt());
			validateAsRtpPt(sap.getToneEventPt());
			valueList.add(sap.toString());
		}
		setPropertyList(RTP_MULTICAST_SAP, valueList);
	}

	/**
	 * Expands a port or regular expression of ports, e.g. "500[02]" gives 5000 and 5002.
	 */
	public static List<Integer> getPorts(String portRegex) {
		Pattern p = Pattern.compile(portRegex);
		List<Integer> ports = new ArrayList<Integer>();
		for (int port = 1; port <= 65535; port++) {
			if (p.matcher(Integer.toString(port)).matches()) {
				ports.add(port);
			}
		}
		return ports;
	}
}
