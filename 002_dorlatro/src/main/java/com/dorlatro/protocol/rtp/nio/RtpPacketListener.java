package com.dorlatro.protocol.rtp.nio;

import com.dorlatro.protocol.rtp.RtpPacket;

/**
 * RTP packet subscription methods
 */
public interface RtpPacketListener
{

    /**
     * Method to receive RTP packets as they are published.
     *
     * @param rtpPacket packet
     */
    public void handleRtpPacket(RtpPacket rtpPacket);
}
