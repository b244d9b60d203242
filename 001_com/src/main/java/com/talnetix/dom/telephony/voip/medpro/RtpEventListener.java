package com.talnetix.dom.telephony.voip.medpro;

import com.dorlatro.protocol.rtp.RtpPacket;

/**
 * Defines interface implemented by classes will receive RTP event notifications
 * from class implementing interface RtpInterface.
 * 
 */
public interface RtpEventListener {

    /**
     * Method called by objects implementing RtpInterface to
     * notify client of RTP event.
     *
     * @param rtpEvent
     */
    void handleRtpEvent(RtpPacket rtpEvent);
}
