package com.dorlatro.protocol.rtp.nio;

import com.dorlatro.protocol.rtp.RtpNamedEvent;
import com.dorlatro.protocol.rtp.RtpToneEvent;

import java.util.List;

/**
 * RTP packet event subscription methods
 */
public interface RtpEventListener
{
    /**
     * Method to receive RTP named event packets that are
     * published as a group.
     *
     * @param rtpEventList list of named event packets
     */
    public void handleRtpNamedEvent(List<RtpNamedEvent> rtpEventList);

    /**
     * Method to receive RTP tone event packets that are
     * published as a group.
     *
     * @param rtpEventList list of tone event packets
     */
    public void handleRtpToneEvent(List<RtpToneEvent> rtpEventList);
}
