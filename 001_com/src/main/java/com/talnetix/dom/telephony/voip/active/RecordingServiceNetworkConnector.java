/*
 * Builds the packet channels from the recording service settings. An RTP channel is added when any
 * RTP stream or stream-pair service exists or VRP is enabled, and a SIP channel is added when the
 * SIP media server is enabled.
 */
package com.talnetix.dom.telephony.voip.active;

import com.talnetix.base.settings.RecordingServiceProviderSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.telephony.TelephonyProviderException;
import com.talnetix.dom.telephony.voip.NetworkConnector;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecordingServiceNetworkConnector extends NetworkConnector{

	public RecordingServiceNetworkConnector()throws TelephonyProviderException{
		super();
		logger.info("Recording Service Network Connector is ready.");
	}

	protected List createPacketChannels()throws TelephonyProviderException{
		List pcList=new ArrayList();
		RecordingServiceProviderSettings rsps=EmbeddedDB.getInstance().getRecordingServiceProviderSettings();
		//RTP
		if(!rsps.getRtpStreamServices().isEmpty()||!rsps.getRtpStreamPairServices().isEmpty()||rsps.getVrpService().isEnabled()){
			// One RTP channel serves stream, stream-pair and VRP services alike.
			RtpPacketChannel rpc=new RtpPacketChannel();
			pcList.add(rpc);
		}
		//SIP
		if(rsps.getSipMediaServer().isEnabled()){
			SipPacketChannel spc=new SipPacketChannel();
			pcList.add(spc);
		}
		// The list may be empty when no service is set up, and holds at most one channel of each
		// kind.
		return(pcList);
	}

	private static Logger logger=LoggerFactory.getLogger("com.talnetix.dom.telephony.voip.active");	
}
