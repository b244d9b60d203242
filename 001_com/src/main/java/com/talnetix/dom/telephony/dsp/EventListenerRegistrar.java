/*
 * Groups three registrars for one provider, for call event listeners, media sinks and status
 * listeners, and passes each add, remove, notify and count call to the matching one unchanged. The
 * status registrar exists from construction. The call and media registrars are created only by
 * setChannelRange, so their methods need that call first. The most recently built instance is also
 * published through a static accessor.
 */
package com.talnetix.dom.telephony.dsp;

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

class EventListenerRegistrar
	{
	/**
	 * Last constructed instance; null until the first constructor call, and replaced by each later
	 * one.
	 */
	private static EventListenerRegistrar sInstance = null;
	
	private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.sniffer");
	
	/**
	 * Null until setChannelRange, so every call and media method depends on that call having been
	 * made.
	 */
	private CallEventListenerRegistrar celRegistrar;
	private MediaSinkRegistrar msRegistrar;
	/**
	 * Created in the constructor, so status listeners can be added before any channel range is
	 * known.
	 */
	private StatusEventListenerRegistrar selRegistrar;
	
	/**
	 * Returns the instance most recently built rather than creating one, so it may be null.
	 */
	public static EventListenerRegistrar getInstance()
		{
		return sInstance;
		}
	
	public EventListenerRegistrar()
		{
		logger.info("DSP Event Listeners Registrar starting.");		
		
    this.celRegistrar = null;
    this.msRegistrar = null;
    this.selRegistrar = new StatusEventListenerRegistrar("DSP");

    // Publishing here makes each new instance, such as the one DspProvider builds, the one
    // getInstance returns.
    sInstance = this;
		
		logger.info("DSP Event Listeners Registrar ready.");		
		}
	
	/**
	 * Creates new call and media registrars for the inclusive range. Calling it again replaces
	 * both, so listeners and sinks added earlier are no longer reached through this object.
	 */
	public void setChannelRange(int startChannel, int endChannel)
		{
		logger.info("DSP Event Listeners Registrar channel range set - "
	    +startChannel+" to "+endChannel);		
		
    this.celRegistrar = new CallEventListenerRegistrar("DSP", startChannel, endChannel);
    this.msRegistrar = new MediaSinkRegistrar("DSP", startChannel, endChannel);
		}
	
	public CallEventListener addCallEventListener(CallEventListener monitor, int channel)
		{
    return celRegistrar.addCallEventListener(monitor, channel);
		}

	public CallEventListener addCallEventListener(CallEventListener monitor)
		{
    return celRegistrar.addCallEventListener(monitor);
		}

	/**
	 * Call notifications go straight to the call registrar, which must already exist.
	 */
	public void notifyCallComplete(long time, int channel)
		{
    celRegistrar.notifyCallComplete(time, channel);
		}

	public void notifyCLI(long time, int channel, String rawFromCli, String rawToCli, 
			String mapRawCli, String mapToCli, int callType)
		{
    celRegistrar.notifyCLI(time, channel, rawFromCli, rawToCli, mapRawCli, mapToCli, callType);
		}

	public void notifyDTMF(long time, int channel, String dtmf)
		{
    celRegistrar.notifyDTMF(time, channel, dtmf);
		}

	public void notifyNewCall(long time, int channel)
		{
    celRegistrar.notifyNewCall(time, channel);
		}

	public CallEventListener removeCallEventListener(CallEventListener monitor, int channel)
		{
    return celRegistrar.removeCallEventListener(monitor, channel);
		}

	public CallEventListener removeCallEventListener(CallEventListener monitor)
		{
    return celRegistrar.removeCallEventListener(monitor);
		}
	
	public MediaSink addMediaSink(MediaSink sink, int channel)
		{
    return msRegistrar.addMediaSink(sink, channel);
		}

	public MediaSink addMediaSink(MediaSink sink)
		{
    return msRegistrar.addMediaSink(sink);
		}	

	/**
	 * Passes the buffer and its used length straight to the media registrar.
	 */
	public void notifyMedia(long time, int channel, int stream, byte[] mediaBuffer, int bufferContent)
		{
    msRegistrar.notifyMedia(time, channel, stream, mediaBuffer, bufferContent);
		}

	public void notifyNewMediaFormat(int channel, int stream, MediaFormat format)
		{
    msRegistrar.notifyNewMediaFormat(channel, stream, format);
		}

	public void notifyNewStream(long time, int channel, int stream, MediaFormat format)
		{
    msRegistrar.notifyNewStream(time, channel, stream, format);    
		}

	public void notifyTerminateStream(long time, int channel, int stream)
		{
    msRegistrar.notifyTerminateStream(time, channel, stream);
		}

	public MediaSink removeMediaSink(MediaSink sink, int channel)
		{
    return msRegistrar.removeMediaSink(sink, channel);
		}

	public MediaSink removeMediaSink(MediaSink sink)
		{
    return msRegistrar.removeMediaSink(sink);   
		}	
	
	/**
	 * Status calls use the registrar built in the constructor, so they work before a channel range
	 * is set.
	 */
	public StatusEventListener addStatusEventListener(StatusEventListener monitor)
		{
    return selRegistrar.addStatusEventListener(monitor);
		}

	public void notifyChannelFailure(int channel)
		{
    selRegistrar.notifyChannelFailure(channel);    
		}

	public void notifyChannelRecovery(int channel)
		{
    selRegistrar.notifyChannelRecovery(channel);        
		}

	public void notifyProviderFailure(TelephonyProvider provider, String description)
		{
    selRegistrar.notifyProviderFailure(provider, description);    
		}

	public void notifyProviderRecovery(TelephonyProvider provider)
		{
    selRegistrar.notifyProviderRecovery(provider);        
		}

	public StatusEventListener removeStatusEventListener(StatusEventListener monitor)
		{
    return selRegistrar.removeStatusEventListener(monitor);    
		}
	
	/**
	 * Count queries depend on setChannelRange, like the other call and media methods.
	 */
	public int getCallEventListenerCount(int channel)
		{
    return celRegistrar.getCallEventListenerCount(channel);
		}

	public int getMediaSinkCount(int channel)
		{
    return msRegistrar.getMediaSinkCount(channel);
		}
	
	public int getStatusEventListenerCount()
		{
    return selRegistrar.getStatusEventListenerCount();    
		}	
	}
