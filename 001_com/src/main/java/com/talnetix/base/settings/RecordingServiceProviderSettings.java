package com.talnetix.base.settings;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * Settings of the active VoIP recording services: the RTP stream and RTP stream pair services,
 * the SIP and RTSP media servers and the VRP service.
 */
public class RecordingServiceProviderSettings implements Serializable {
	private static final long serialVersionUID = -3521359102436641678L;

	// RtpStreamServiceSettings objects
	private List rtpStreamServices;

	// RtpStreamPairServiceSettings objects
	private List rtpStreamPairServices;

	private SipMediaServerSettings sipMediaServer;

	private RtspMediaServerSettings rtspMediaServer;

	private VrpServiceSettings vrpService;

	/**
	 * Defaults: no RTP stream services and default (disabled) media servers and VRP service.
	 */
	public RecordingServiceProviderSettings() {
		rtpStreamServices = new LinkedList();
		rtpStreamPairServices = new LinkedList();
		sipMediaServer = new SipMediaServerSettings();
		rtspMediaServer = new RtspMediaServerSettings();
		vrpService = new VrpServiceSettings();
	}

	private static List copyList(List list) {
		return (list == null) ? new LinkedList() : new LinkedList(list);
	}

	//==============================================================================
	// Accessors
	//==============================================================================

	/**
	 * Returns a new list, so callers can add or remove entries without changing these settings;
	 * the elements themselves are shared.
	 */
	public List getRtpStreamServices() {
		return copyList(rtpStreamServices);
	}

	public void setRtpStreamServices(List rtpStreamServices) {
		this.rtpStreamServices = copyList(rtpStreamServices);
	}

	/**
	 * Returns a new list, so callers can add or remove entries without changing these settings;
	 * the elements themselves are shared.
	 */
	public List getRtpStreamPairServices() {
		return copyList(rtpStreamPairServices);
	}

	public void setRtpStreamPairServices(List rtpStreamPairServices) {
		this.rtpStreamPairServices = copyList(rtpStreamPairServices);
	}

	public SipMediaServerSettings getSipMediaServer() {
		return sipMediaServer;
	}

	public void setSipMediaServer(SipMediaServerSettings sipMediaServer) {
		this.sipMediaServer = sipMediaServer;
	}

	public RtspMediaServerSettings getRtspMediaServer() {
		return rtspMediaServer;
	}

	public void setRtspMediaServer(RtspMediaServerSettings rtspMediaServer) {
		this.rtspMediaServer = rtspMediaServer;
	}

	public VrpServiceSettings getVrpService() {
		return vrpService;
	}

	public void setVrpService(VrpServiceSettings vrpService) {
		this.vrpService = vrpService;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\nRecordingServiceProviderSettings");
		sb.append("\nrtpStreamServices = "); sb.append(rtpStreamServices);
		sb.append("\nrtpStreamPairServices = "); sb.append(rtpStreamPairServices);
		sb.append(sipMediaServer);
		sb.append(rtspMediaServer);
		sb.append(vrpService);
		sb.append("\n");
		return sb.toString();
	}
}
