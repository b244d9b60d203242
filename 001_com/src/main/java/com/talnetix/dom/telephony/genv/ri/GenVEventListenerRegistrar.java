/*
 * Serializes access to three registrars: one for call event listeners, one for media sinks and one
 * for status event listeners. Every public method takes the same lock, delegates to the matching
 * registrar and returns its result unchanged, so registration, removal, counting and notification
 * never overlap across threads. The status registrar exists from construction. The call and media
 * registrars are created only by setChannelRange, which must therefore run before any method that
 * uses them.
 */
package com.talnetix.dom.telephony.genv.ri;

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

public class GenVEventListenerRegistrar {
    private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.genv.ri");
    
    /**
     * One lock covers all three registrars, so a notify call that is slow to return holds up every
     * other registration, count and notification on this object.
     */
    private Object requestLock;
    private CallEventListenerRegistrar celRegistrar;
    private MediaSinkRegistrar msRegistrar;
    /**
     * Created in the constructor, so status listeners can register before any channel range is
     * known.
     */
    private StatusEventListenerRegistrar selRegistrar;

    public GenVEventListenerRegistrar() {
        logger.info("GenV Event Listeners Registrar starting ...");
        requestLock = new Object();
        // Both stay null until setChannelRange; calling a call or media method before that throws
        // a NullPointerException.
        celRegistrar = null;
        msRegistrar = null;
        selRegistrar = new StatusEventListenerRegistrar("GenV");
        logger.info("GenV Event Listeners Registrar ready");
    }

    /**
     * Each call builds new registrars for the given range and drops the old ones, so listeners and
     * sinks added earlier are no longer held by this object and must be added again. Both
     * registrars get the same start and end channel.
     */
    public void setChannelRange(int startChannel, int endChannel) {
        synchronized (requestLock) {
            logger.info("GenV Event Listeners Registrar channel range set to: "+startChannel+" to "+endChannel);
            celRegistrar = new CallEventListenerRegistrar("GenV", startChannel, endChannel);
            msRegistrar = new MediaSinkRegistrar("GenV", startChannel, endChannel);
        }
    }
    
    /**
     * The channel is passed through to the registrar, whose accepted channels come from the range
     * given to setChannelRange.
     */
    public CallEventListener addCallEventListener(CallEventListener monitor, int channel) {
        CallEventListener listener;
        
        synchronized (requestLock) {
            listener = celRegistrar.addCallEventListener(monitor, channel);
        }
        
        return listener;
    }

    /**
     * The form without a channel leaves the choice of channels to the registrar.
     */
    public CallEventListener addCallEventListener(CallEventListener monitor) {
        CallEventListener listener;
        
        synchronized (requestLock) {
            listener = celRegistrar.addCallEventListener(monitor);
        }
        
        return listener;
    }
    public CallEventListener removeCallEventListener(CallEventListener monitor, int channel) {
        CallEventListener listener;
        
        synchronized (requestLock) {
            listener = celRegistrar.removeCallEventListener(monitor, channel);
        }
        
        return listener;
    }
    public CallEventListener removeCallEventListener(CallEventListener monitor) {
        CallEventListener listener;
        
        synchronized (requestLock) {
            listener = celRegistrar.removeCallEventListener(monitor);
        }
        
        return listener;
    }
    /**
     * The count is read under the lock, so it reflects one moment, but it may change as soon as
     * the lock is released.
     */
    public int getCallEventListenerCount(int channel) {
        int callEventListenerCount;
        
        synchronized (requestLock) {
            callEventListenerCount = celRegistrar.getCallEventListenerCount(channel);
        }

        return callEventListenerCount;
    }
    
    /**
     * Media sinks follow the same per-channel and channel-less pattern as call listeners, against
     * the media registrar.
     */
    public MediaSink addMediaSink(MediaSink sink, int channel) {
        MediaSink result;
        
        synchronized (requestLock) {
            result = msRegistrar.addMediaSink(sink, channel);
        }
        
        return result;
    }
    public MediaSink addMediaSink(MediaSink sink) {
        MediaSink result;
        
        synchronized (requestLock) {
            result = msRegistrar.addMediaSink(sink);
        }
        
        return result;
    }
    public MediaSink removeMediaSink(MediaSink sink, int channel) {
        MediaSink result;
        
        synchronized (requestLock) {
            result = msRegistrar.removeMediaSink(sink, channel);
        }
        
        return result;
    }
    public MediaSink removeMediaSink(MediaSink sink) {
        MediaSink result;
        
        synchronized (requestLock) {
            result = msRegistrar.removeMediaSink(sink);
        }
        
        return result;
    }
    public int getMediaSinkCount(int channel) {
        int mediaSinkCount;
        
        synchronized (requestLock) {
            mediaSinkCount = msRegistrar.getMediaSinkCount(channel);
        }
        
        return mediaSinkCount;
    }

    /**
     * Status listeners are not tied to a channel and use the registrar created in the constructor.
     */
    public StatusEventListener addStatusEventListener(StatusEventListener monitor) {
        StatusEventListener listener;
        
        synchronized (requestLock) {
            listener = selRegistrar.addStatusEventListener(monitor);
        }
        
        return listener;
    }
    public StatusEventListener removeStatusEventListener(StatusEventListener monitor) {
        StatusEventListener listener;
        
        synchronized (requestLock) {
            listener = selRegistrar.removeStatusEventListener(monitor);
        }
        
        return listener;
    }
    public int getStatusEventListenerCount() {
        int statusEventListenerCount;
        
        synchronized (requestLock) {
            statusEventListenerCount = selRegistrar.getStatusEventListenerCount();
        }
        
        return statusEventListenerCount;
    }
    
    /**
     * Each notify call runs while the lock is held, so a registration or removal on another thread
     * waits until it returns.
     */
    public void notifyNewCall(long time, int channel) {
        synchronized (requestLock) {
            celRegistrar.notifyNewCall(time, channel);
        }
    }
    public void notifyCallType(long time, int channel, short type) {
        synchronized (requestLock) {
            celRegistrar.notifyCallType(time, channel, type);
        }
    }
    public void notifyCLI(long time, int channel, String rawFromCli, String rawToCli, String mapFromCli, String mapToCli, int callType) {
        synchronized (requestLock) {
            celRegistrar.notifyCLI(time, channel, rawFromCli, rawToCli, mapFromCli, mapToCli, callType);
        }
    }
    public void notifyDTMF(long time, int channel, String dtmf) {
        synchronized (requestLock) {
            celRegistrar.notifyDTMF(time, channel, dtmf);
        }
    }
    public void notifyCallComplete(long time, int channel) {
        synchronized (requestLock) {
            celRegistrar.notifyCallComplete(time, channel);
        }
    }

    /**
     * Media notifications name a stream within the channel; notifyMedia passes the buffer and its
     * content count through unchanged.
     */
    public void notifyNewStream(long time, int channel, int stream, MediaFormat format) {
        synchronized (requestLock) {
            msRegistrar.notifyNewStream(time, channel, stream, format);
        }
    }
    public void notifyMedia(long time, int channel, int stream, byte[] mediaBuffer, int bufferContent) {
        synchronized (requestLock) {
            msRegistrar.notifyMedia(time, channel, stream, mediaBuffer, bufferContent);
        }
    }
    public void notifyNewMediaFormat(int channel, int stream, MediaFormat format) {
        synchronized (requestLock) {
            msRegistrar.notifyNewMediaFormat(channel, stream, format);
        }
    }
    public void notifyTerminateStream(long time, int channel, int stream) {
        synchronized (requestLock) {
            msRegistrar.notifyTerminateStream(time, channel, stream);
        }
    }
    
    /**
     * Channel and provider status changes go only to the status registrar, so they work before
     * setChannelRange.
     */
    public void notifyChannelFailure(int channel) {
        synchronized (requestLock) {
            selRegistrar.notifyChannelFailure(channel);
        }
    }
    public void notifyChannelRecovery(int channel) {
        synchronized (requestLock) {
            selRegistrar.notifyChannelRecovery(channel);
        }
    }
    public void notifyProviderFailure(TelephonyProvider provider, String description) {
        synchronized (requestLock) {
            selRegistrar.notifyProviderFailure(provider, description);
        }
    }
    public void notifyProviderRecovery(TelephonyProvider provider) {
        synchronized (requestLock) {
            selRegistrar.notifyProviderRecovery(provider);
        }
    }
}
