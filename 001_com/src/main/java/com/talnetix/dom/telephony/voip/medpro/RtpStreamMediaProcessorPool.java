package com.talnetix.dom.telephony.voip.medpro;

import com.talnetix.dom.telephony.voip.MediaProcessor;
import com.talnetix.dom.telephony.voip.MediaProcessorPool;
import com.talnetix.dom.telephony.voip.NetworkConnector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Implements a pool of RTP Stream media processors.
 */
public class RtpStreamMediaProcessorPool extends MediaProcessorPool
{
    // Obtain a module specific logger
    private static Logger logger =
        LoggerFactory.getLogger("com.talnetix.dom.telephony.voip.medpro");


    // ------------------------------------------------------------------------
    //                           C O N S T R U C T O R S
    // ------------------------------------------------------------------------

    /**
     *  Creates a media processor pool, assigning processors to the range of
     *  start to end channel numbers specified.
     */
    public RtpStreamMediaProcessorPool(NetworkConnector connector,
        int startChannelId, int endChannelId) 
    {
        // The channel range is passed unchanged to the superclass.
        super(connector, startChannelId, endChannelId);

        // Log interface is ready
        logger.info("RTP Stream Media Processor Pool is ready.");
    }


    // ------------------------------------------------------------------------
    //                             P U B L I C   A P I
    // ------------------------------------------------------------------------

    /**
     *  Creates a RTP stream media  processor
     *
     *  @param  channelId Channel number
     *
     *  @return Media processor instance
     */
    protected MediaProcessor createMediaProcessor(int channelId)
    {
        // Each call builds a new processor, so no two channels share stream, format or listener
        // state. Streams and listeners must be set on each instance separately.
        return new RtpStreamMediaProcessor(channelId);
    }
}
