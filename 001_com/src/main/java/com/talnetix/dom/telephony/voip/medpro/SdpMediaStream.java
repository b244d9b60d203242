package com.talnetix.dom.telephony.voip.medpro;

import com.talnetix.dom.telephony.MediaSink;

import java.net.InetSocketAddress;

/**
 *  Interface to helper classes used by the media processor
 */
interface SdpMediaStream
{
    /**
     *  Handle local call initiation
     *
     *  @param  localAddr       Local address
     *  @param  streamDesc      Stream offer
     */
    public void handleOffer(InetSocketAddress localAddr,
        SdpMediaStreamDescriptor streamDesc);
    
    
    /**
     *  Handle rejected call
     */
    public void cancelOffer();
    
    
    /**
     *  Handle remote answer
     *
     *  @param  localAddr       Local address
     *  @param  streamDesc      Stream answer
     */
    public void handleAnswer(InetSocketAddress localAddr,
        SdpMediaStreamDescriptor streamDesc);
    
    
    /**
     *  Starts media recording
     */
    public void startRecording();
    
    
    /**
     *  Stops media recording
     */
    public void stopRecording();

    
    /**
     *  Handles a joined media sink
     *
     *  @param  mediaSink   Joined media sink
     */
    public void handleMediaSinkJoined(MediaSink mediaSink);
    
    
    /**
     *  Handles a left media sink
     *
     *  @param  mediaSink   Left media sink
     */
    public void handleMediaSinkLeft(MediaSink mediaSink);
    
    
    /**
     *  Processes stream media being fed into the stream processor. Feeds as
     *  many samples as possible to the notification system
     */
    public int processMedia();
}
