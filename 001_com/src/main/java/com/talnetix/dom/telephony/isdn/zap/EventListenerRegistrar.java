/*
 * Routes Zaptel telephony notices to three generic registrars: call events and media per channel,
 * and status events for the whole system. The constructor publishes itself as the instance that
 * getInstance returns and creates only the status registrar. setChannelRange must be called before
 * any call-event or media method, because those registrars stay null until then. Every other
 * method passes its arguments unchanged to the matching registrar and returns that registrar's
 * result.
 */
package com.talnetix.dom.telephony.isdn.zap;

import com.talnetix.base.audio.MediaFormat;
import com.talnetix.dom.telephony.CallEventListener;
import com.talnetix.dom.telephony.CallEventListenerRegistrar;
import com.talnetix.dom.telephony.MediaSink;
import com.talnetix.dom.telephony.MediaSinkRegistrar;
import com.talnetix.dom.telephony.StatusEventListener;
import com.talnetix.dom.telephony.StatusEventListenerRegistrar;
import com.talnetix.dom.telephony.TelephonyProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventListenerRegistrar {
    /**
     * Set by the most recent constructor call; null before any instance is built.
     */
    private static EventListenerRegistrar sInstance = null;
    private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.isdn.zap");

    public static EventListenerRegistrar getInstance() {
        return sInstance;
    }
    
    private CallEventListenerRegistrar celRegistrar;
    private MediaSinkRegistrar msRegistrar;
    private StatusEventListenerRegistrar selRegistrar;

    public EventListenerRegistrar() {
    	logger.info("Zaptel Event Listeners Registrar starting.");
    	
        // These stay null until setChannelRange supplies the channel range they are built with.
        celRegistrar = null;
        msRegistrar = null;
        
        // Status events are for whole system so we do not need a channel range.
        selRegistrar = new StatusEventListenerRegistrar("ZAP");
        
        sInstance = this;
        
    	logger.info("Zaptel Event Listeners Registrar ready.");
    }
    
    public void setChannelRange(int startChannel, int endChannel) {
    	logger.info("Zaptel Event Listeners Registrar channel range set - " + startChannel + " to " + endChannel);
        // Each call builds fresh registrars over the same range under the "ZAP" name. Listeners
        // and sinks added through earlier registrars are then no longer reached through this
        // object.
        celRegistrar =
        	new CallEventListenerRegistrar(
        			"ZAP",
        			startChannel,
        			endChannel);
        
        msRegistrar = 
        	new MediaSinkRegistrar(
        			"ZAP",
        			startChannel,
        			endChannel);
    }

    // CallEventListener.
    public CallEventListener addCallEventListener(CallEventListener monitor, int channel) {
        // Returns whatever the registrar returns for the added listener.
        return celRegistrar.addCallEventListener(monitor, channel);
    }

    public CallEventListener addCallEventListener(CallEventListener monitor) {
        return celRegistrar.addCallEventListener(monitor);
    }
    
    /**
     * ActiveState calls this when a call ends, and calls notifyNewCall, notifyCLI and notifyDTMF
     * while the call is up.
     */
    public void notifyCallComplete(
            long time,
    		int channel) {

    	celRegistrar.notifyCallComplete(time, channel);
    }

    public void notifyCLI(
            long time,
            int channel,
            String rawFromCli,
            String rawToCli,
            String mapFromCli,
            String mapToCli,
            int callType) {

    	celRegistrar.notifyCLI(
    			time,
                channel,
                rawFromCli,
                rawToCli,
                mapFromCli,
                mapToCli,
                callType);
    }    
    
    public void notifyDTMF(
            long time,
    		int channel, 
    		String dtmf) {

    	celRegistrar.notifyDTMF(time, channel, dtmf);
    }

    public void notifyNewCall(
            long time,
    		int channel) {

    	celRegistrar.notifyNewCall(time, channel);
    }

    public CallEventListener removeCallEventListener(CallEventListener monitor, int channel) {
    	return celRegistrar.removeCallEventListener(monitor, channel);
    }    

    public CallEventListener removeCallEventListener(CallEventListener monitor) {
    	return celRegistrar.removeCallEventListener(monitor);
    }
    
    // MediaSink.
    public MediaSink addMediaSink(MediaSink sink, int channel) {
    	return msRegistrar.addMediaSink(sink, channel);
    }
    
    /**
     * This overload, without a channel, goes to the registrar's channel-less addMediaSink.
     */
    public MediaSink addMediaSink(MediaSink sink) {
    	return msRegistrar.addMediaSink(sink);
    }
    
    /**
     * mediaBuffer and bufferContent are forwarded exactly as given; this class does not check
     * them.
     */
    public void notifyMedia(
            long time,
    		int channel,
    		int stream,
    		byte[] mediaBuffer,
    		int bufferContent) {

    	msRegistrar.notifyMedia(
    			time,
    			channel,
    			stream,
    			mediaBuffer,
    			bufferContent);
    }
    
    /**
     * Unlike the other media notices, this one carries no timestamp.
     */
    public void notifyNewMediaFormat(
    		int channel,
    		int stream,
    		MediaFormat format) {

    	msRegistrar.notifyNewMediaFormat(
    			channel,
    			stream,
    			format);
    }
    
    public void notifyNewStream(
            long time,
            int channel,
    		int stream,
    		MediaFormat format) {
        
    	msRegistrar.notifyNewStream(time, channel, stream, format);
    }
    
    public void notifyTerminateStream(
            long time,
            int channel,
    		int stream) {

    	msRegistrar.notifyTerminateStream(time, channel, stream);
    }
    
    public MediaSink removeMediaSink(MediaSink sink, int channel) {
        return msRegistrar.removeMediaSink(sink, channel);
    }    
    
    public MediaSink removeMediaSink(MediaSink sink) {
        return msRegistrar.removeMediaSink(sink);
    }   
    
    // StatusEventListener.
    public StatusEventListener addStatusEventListener(StatusEventListener monitor) {
    	return selRegistrar.addStatusEventListener(monitor);
    }
    
    /**
     * Status notices do not depend on setChannelRange and work right after construction.
     */
    public void notifyChannelFailure(int channel) {
    	selRegistrar.notifyChannelFailure(channel);
    }
    
    public void notifyChannelRecovery(int channel) {
    	selRegistrar.notifyChannelRecovery(channel);
    }
    
    public void notifyProviderFailure(TelephonyProvider provider, String description) {
    	
    	selRegistrar.notifyProviderFailure(provider, description);
    }
    
    public void notifyProviderRecovery(TelephonyProvider provider) {
    	selRegistrar.notifyProviderRecovery(provider);
    }
    
    public StatusEventListener removeStatusEventListener(StatusEventListener monitor) {
    	return selRegistrar.removeStatusEventListener(monitor);
    }     

    /**
     * The call and media counts also need setChannelRange to have been called first.
     */
    public int getCallEventListenerCount(int channel) {
    	return celRegistrar.getCallEventListenerCount(channel);
    }

    public int getMediaSinkCount(int channel) {
    	return msRegistrar.getMediaSinkCount(channel);
    }

    public int getStatusEventListenerCount() {
    	return selRegistrar.getStatusEventListenerCount();
    }
}
