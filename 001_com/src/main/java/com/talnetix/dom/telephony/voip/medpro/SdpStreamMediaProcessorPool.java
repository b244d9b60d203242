/*
 * Supplies the pool base class with SDP stream media processors: the start and end channel ids and
 * the network connector go to MediaProcessorPool, and createMediaProcessor builds a processor for
 * a given channel id on the inherited connector.
 */
package com.talnetix.dom.telephony.voip.medpro;

import com.talnetix.dom.telephony.voip.MediaProcessor;
import com.talnetix.dom.telephony.voip.MediaProcessorPool;
import com.talnetix.dom.telephony.voip.NetworkConnector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SdpStreamMediaProcessorPool extends MediaProcessorPool {

    static private Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.voip.medpro");

	public SdpStreamMediaProcessorPool(NetworkConnector net, int startChannelId, int endChannelId) {
		super(net, startChannelId, endChannelId);
		
		logger.info("SDP Stream Media Processor Pool is ready.");		
	}
	
	protected MediaProcessor createMediaProcessor(int channelId) {
		return new SdpStreamMediaProcessor(networkConnector, channelId);
	}

}
