/*
 * Supplies VRP stream media processors to the generic media processor pool, which receives the
 * network connector and channel ID range unchanged; the createMediaProcessor override builds each
 * processor for a given channel ID.
 */
package com.talnetix.dom.telephony.voip.medpro;

import com.talnetix.dom.telephony.voip.MediaProcessor;
import com.talnetix.dom.telephony.voip.MediaProcessorPool;
import com.talnetix.dom.telephony.voip.NetworkConnector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Specific pool factory for VRP stream media processors.
 *
 */
public class VrpStreamMediaProcessorPool extends MediaProcessorPool
{
    public VrpStreamMediaProcessorPool(
            NetworkConnector networkConnector,
            int startChannelId,
            int endChannelId)
    {
        super(networkConnector, startChannelId, endChannelId);

        logger.info("VRP Stream Media Processor Pool is ready.");
    }

    /** 
     * @param channelId identifies the medpro
     *    
     * @return the new media processor instance
     */
    @Override
    protected MediaProcessor createMediaProcessor(int channelId)
    {
        // Each call builds a new processor that starts with processing and recording off and no
        // media format, which stays unset until a main-stream packet is peeked.
        return new VrpStreamMediaProcessor(channelId);
    }
    
    private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.voip.medpro");
}
