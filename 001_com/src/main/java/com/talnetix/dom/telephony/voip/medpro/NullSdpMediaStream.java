package com.talnetix.dom.telephony.voip.medpro;

import com.talnetix.dom.telephony.MediaSink;

import java.net.InetSocketAddress;

/**
 * Null implementation of SdpMediaStream.
 * 
 */
class NullSdpMediaStream implements SdpMediaStream {

    /**
     * Constructor for NullSdpMediaStream.
     */
    public NullSdpMediaStream() {
    }

    /**
     * Every method is a no-op, so callers can hold this object instead of checking for a missing
     * stream.
     */
    public void handleOffer(InetSocketAddress sourceAddress,
                            SdpMediaStreamDescriptor msd) {
    }

    public void handleAnswer(InetSocketAddress sourceAddress,
                             SdpMediaStreamDescriptor msd) {
    }

    public void cancelOffer() {
    }

    public void startRecording() {
    }

    public void stopRecording() {
    }

    public void handleMediaSinkJoined(MediaSink sink) {
    }

    public void handleMediaSinkLeft(MediaSink sink) {
    }
    
    /**
     * Always reports zero, as if no media was handled.
     */
    public int processMedia() {
       return 0;
    }
}
