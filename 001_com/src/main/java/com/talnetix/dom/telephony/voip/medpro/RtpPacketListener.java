package com.talnetix.dom.telephony.voip.medpro;

import com.dorlatro.protocol.rtp.RtpPacket;

import java.net.InetSocketAddress;

/**
 * Defines interface implemented by classes will receive a notification
 * when a RTP packet is received by an implementation of RtpPacketInterface.
 * 
 */
public interface RtpPacketListener {

    /**
     * Method called by an implementation of RtpPacketInterface to notify
     * its listener that an RTP packet has been received.
     * 
     * @param rtpPacket received RTP packet
     * @param source source of incoming RTP packet
     * @param destination destination of incoming RTP packet
     */
    void handleRtpPacket(RtpPacket rtpPacket, InetSocketAddress source, 
                         InetSocketAddress destination);
}
