/*
 * Serialises every registration and notification for IP channels behind one lock and forwards each
 * call to one of three registrars: call-event listeners, media sinks or status listeners. The
 * status registrar exists from construction, but the call-event and media-sink registrars are
 * created only by setChannelRange, so that method must run before any call-event or media-sink
 * method. Each shim holds requestLock for the whole forwarded call, so two registrar calls never
 * overlap, and a slow call delays all the others.
 */
package com.talnetix.dom.telephony.voip;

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
     * Per-channel call-event listeners; null until setChannelRange is called.
     */
    private CallEventListenerRegistrar celRegistrar;

    /**
     * Per-channel media sinks; null until setChannelRange is called.
     */
    private MediaSinkRegistrar msRegistrar;

    /**
     * Status listeners are not tied to a channel range, so they can be used as soon as the
     * singleton exists.
     */
    private StatusEventListenerRegistrar selRegistrar;

    /**
     * One lock is shared by all three registrars and by setChannelRange, so a range change cannot
     * happen partway through a notification.
     */
    private Object requestLock;

    private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.voip");

    /**
     * Built eagerly when the class loads, so getInstance does not return null.
     */
    private static EventListenerRegistrar sInstance = new EventListenerRegistrar();

    public static EventListenerRegistrar getInstance() {

        return sInstance;

    }

    private EventListenerRegistrar() {

        logger.info("VoIP Event Listeners Registrar starting.");

        celRegistrar = null;

        msRegistrar = null;

        selRegistrar = new StatusEventListenerRegistrar("IP");

        requestLock = new Object();

        sInstance = this;

        logger.info("VoIP Event Listeners Registrar ready.");

    }

    /**
     * Creates fresh call-event and media-sink registrars for the inclusive range. Listeners and
     * sinks added before this call stay with the replaced registrars and are no longer reached
     * through this object.
     */
    public void setChannelRange(int startChannel, int endChannel) {

        synchronized (requestLock) {

            logger.info("VoIP Event Listeners Registrar channel range set - " + startChannel + " to " + endChannel);

            celRegistrar = new CallEventListenerRegistrar("IP", startChannel, endChannel);

            msRegistrar = new MediaSinkRegistrar("IP", startChannel, endChannel);

        }

    }

    // /////////////// CallEventListener method shims
    // /////////////////////////////////

    public CallEventListener addCallEventListener(CallEventListener monitor, int channel) {

        synchronized (requestLock) {

            return celRegistrar.addCallEventListener(monitor, channel);

        }

    }

    public CallEventListener addCallEventListener(CallEventListener monitor) {

        synchronized (requestLock) {

            return celRegistrar.addCallEventListener(monitor);

        }

    }

    /**
     * Count queries also take the lock, so a count is never read while another shim is inside a
     * registrar call.
     */
    public int getCallEventListenerCount(int channel) {

        synchronized (requestLock) {

            return celRegistrar.getCallEventListenerCount(channel);

        }

    }

    public int getMediaSinkCount(int channel) {

        synchronized (requestLock) {

            return msRegistrar.getMediaSinkCount(channel);

        }

    }

    public int getStatusEventListenerCount() {

        synchronized (requestLock) {

            return selRegistrar.getStatusEventListenerCount();

        }

    }

    /**
     * The notifications from here through notifyCallType all go to celRegistrar, so each throws
     * NullPointerException if setChannelRange has not run.
     */
    public void notifyCallComplete(long time, int channel) {

        synchronized (requestLock) {

            celRegistrar.notifyCallComplete(time, channel);

        }

    }

    /**
     * The raw and mapped calling and called numbers are passed through unchanged, together with
     * the call type.
     */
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

    public void notifySessionID(long time, int channel, String sessionId) {

        synchronized (requestLock) {

            celRegistrar.notifySessionID(time, channel, sessionId);

        }

    }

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

    public CallEventListener removeCallEventListener(CallEventListener monitor, int channel) {

        synchronized (requestLock) {

            return celRegistrar.removeCallEventListener(monitor, channel);

        }

    }

    public CallEventListener removeCallEventListener(CallEventListener monitor) {

        synchronized (requestLock) {

            return celRegistrar.removeCallEventListener(monitor);

        }

    }

    // /////////////// MediaSink method shims
    // //////////////////////////////////

    public MediaSink addMediaSink(MediaSink sink, int channel) {

        // The media-sink shims below forward to msRegistrar under the same lock, so media delivery
        // and sink changes never interleave with call events.
        synchronized (requestLock) {

            return msRegistrar.addMediaSink(sink, channel);

        }

    }

    public MediaSink addMediaSink(MediaSink sink) {

        synchronized (requestLock) {

            return msRegistrar.addMediaSink(sink);

        }

    }

    /**
     * The buffer is handed over as it is: this shim makes no copy and holds the lock while the
     * registrar uses the buffer.
     */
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

    public void notifyNewStream(long time, int channel, int stream, MediaFormat format) {

        synchronized (requestLock) {

            msRegistrar.notifyNewStream(time, channel, stream, format);

        }

    }

    public void notifyTerminateStream(long time, int channel, int stream) {

        synchronized (requestLock) {

            msRegistrar.notifyTerminateStream(time, channel, stream);

        }

    }

    public MediaSink removeMediaSink(MediaSink sink, int channel) {

        synchronized (requestLock) {

            return msRegistrar.removeMediaSink(sink, channel);

        }

    }

    public MediaSink removeMediaSink(MediaSink sink) {

        synchronized (requestLock) {

            return msRegistrar.removeMediaSink(sink);

        }

    }

    // /////////////// StatusEventListener method shims
    // /////////////////////////////

    public StatusEventListener addStatusEventListener(StatusEventListener monitor) {

        // The status shims use selRegistrar, which exists from construction, so they work before
        // any channel range is set.
        synchronized (requestLock) {

            return selRegistrar.addStatusEventListener(monitor);

        }

    }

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

    /**
     * Provider failure and recovery concern a whole TelephonyProvider rather than a single
     * channel.
     */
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

    public StatusEventListener removeStatusEventListener(StatusEventListener monitor) {

        synchronized (requestLock) {

            return selRegistrar.removeStatusEventListener(monitor);

        }

    }

}
