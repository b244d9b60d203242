/*
 * Exposes the licensed IP channels as a TelephonyProvider. initialise reads the licence and
 * channel settings to get a contiguous, inclusive channel range, builds a session manager over
 * that range, and starts four media connectors. It then runs a dispatcher, built from a receiver
 * on the session IPC topic and the session manager, every 100 ms. shutdown undoes these steps.
 * Most public methods take requestLock and check isActive(), which needs the configuration, the
 * active flag and a healthy session manager. Listener and recording requests are checked for null
 * arguments and channel range, then passed to the session manager or the listener registrar;
 * monitoring and call control are not supported.
 */
package com.talnetix.dom.telephony.genv;

import com.talnetix.app.services.NetworkService;
import com.talnetix.base.security.License;
import com.talnetix.base.settings.ChannelConfiguration;
import com.talnetix.base.settings.LicenseSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.telephony.CallEventListener;
import com.talnetix.dom.telephony.MediaSink;
import com.talnetix.dom.telephony.StatusEventListener;
import com.talnetix.dom.telephony.TelephonyProvider;
import com.talnetix.dom.telephony.TelephonyProviderException;
import com.talnetix.dom.telephony.genv.ni.GenVConnector;
import com.talnetix.dom.telephony.genv.ni.GenVConnectorContext;
import com.talnetix.dom.telephony.genv.ni.GenVRtpmsConnector;
import com.talnetix.dom.telephony.genv.ni.GenVRtspmsConnector;
import com.talnetix.dom.telephony.genv.ni.GenVSipmsConnector;
import com.talnetix.dom.telephony.genv.ni.GenVVrpmsConnector;
import com.talnetix.dom.telephony.genv.ri.GenVEventListenerRegistrar;
import com.talnetix.dom.telephony.genv.ri.GenVSessionManager;
import com.talnetix.dom.telephony.voip.ChannelAllocator;
import com.dorlatro.ipc.IpcMessageDispatcher;
import com.dorlatro.ipc.IpcMessageReceiver;
import com.dorlatro.ipc.IpcMessageReceiverTimer;
import com.dorlatro.ipc.broker.embedded.EmbeddedIpcBroker;
import com.dorlatro.ipc.broker.embedded.EmbeddedIpcMessageReceiver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenVProvider
    implements TelephonyProvider
{

    /**
     * Set only by loadConfiguration, and only when the licence grants at least one channel;
     * clearConfiguration resets it.
     */
    private boolean
    isConfigured ()
    {
        return configured;
    }

    /**
     * Order matters: isConfigured() is tested first, so the short-circuit keeps sessionManager,
     * which stays null until initialise has loaded a configuration, from being dereferenced on an
     * unconfigured provider.
     */
    private boolean
    isActive ()
    {
        return isConfigured () && sessionManager.isManagerOk () && active;
    }

    /**
     * Derives the channel range from the licence count and the configured VoIP start channel, or
     * leaves the provider unconfigured when no channels are licensed.
     */
    private void
    loadConfiguration ()
    {
        // Clearing first means an exception from the settings store leaves the fields at their
        // unconfigured values rather than a stale range.
        clearConfiguration ();
        LicenseSettings ls = EmbeddedDB.getInstance ().getLicenseSettings ();
        License myLicense = new License (ls.getChannelLicenseKey ());
        int licensedChannels = 0;
        // An invalid licence leaves the count at 0, which takes the unconfigured branch below.
        if (myLicense.isValid ())
            licensedChannels = myLicense.getVoipChannels ();
        logger.info ("Total IP licensed channels: " + licensedChannels);
        if (licensedChannels <= 0) {
            clearConfiguration ();
            configured = false;
            return;
        }
        ChannelConfiguration cc = EmbeddedDB.getInstance ().getChannelConfiguration ();
        startChannel = cc.getVoipStartChannel ();
        // The range is inclusive: start channel 17 with 8 licensed channels gives 17..24.
        endChannel = startChannel + licensedChannels - 1;
        if (logger.isDebugEnabled ())
            logger.debug ("IP start channel: " + startChannel + ", end channel: " + endChannel);
        configured = true;
    }

    /**
     * -1 marks both bounds as unset.
     */
    private void
    clearConfiguration ()
    {
        startChannel = -1;
        endChannel = -1;
        configured = false;
    }

    /**
     * Builds one context shared by every connector, then initialises and starts each connector in
     * list order. An exception from any connector ends the loop and propagates to initialise,
     * which then shuts the connectors down.
     */
    private void
    initialiseConnectors ()
    {
        GenVConnectorContext conContext = new GenVConnectorContext ();
        // Equals the size of the inclusive range, e.g. 17..24 gives 8.
        conContext.licensedChannelCnt = (short) (endChannel - startChannel + 1);
        conContext.inetList = NetworkService.getInstance ().getInetInterfaces ();
        for (Iterator<GenVConnector> it = connectorContextList.iterator (); it.hasNext (); ) {
            GenVConnector cc = it.next ();
            cc.init (conContext);
            cc.startProcessing ();
        }
    }

    /**
     * Stops and then finalises each connector in list order. An exception from one connector ends
     * the loop, so callers catch and log it.
     */
    private void
    shutdownConnectors ()
    {
        for (Iterator<GenVConnector> it = connectorContextList.iterator (); it.hasNext (); ) {
            GenVConnector cc = it.next ();
            cc.stopProcessing ();
            cc.fini ();
        }
    }

    /**
     * Only sets up empty state and the connector list; no configuration is read until initialise.
     */
    public GenVProvider ()
    {
        logger.info ("GenV Provider starting ...");
        requestLock = new Object ();
        eventListenerRegistrar = new GenVEventListenerRegistrar ();
        channelAllocator = ChannelAllocator.getInstance ();
        sessionManager = null;
        startChannel = -1;
        endChannel = -1;
        configured = false;
        active = false;
        connectorContextList = new ArrayList<GenVConnector> (3);
        // List order is the order in which connectors are initialised, started and shut down.
        connectorContextList.add (new GenVSipmsConnector ());
        connectorContextList.add (new GenVRtpmsConnector ());
        connectorContextList.add (new GenVVrpmsConnector ());
        connectorContextList.add (new GenVRtspmsConnector ());
        ipcReceiverTimer = null;
        sessionTopicDispatcherFuture = null;
        logger.info ("GenV Provider ready");
    }

    /**
     * Returns quietly when already active or when no channels are licensed. It throws when the
     * session manager or a connector fails, and in that case active stays false. Unlike the other
     * public methods it does not take requestLock.
     */
    public void
    initialise ()
throws TelephonyProviderException
    {
        logger.info ("GenV Provider initialising ...");
        if (isActive ()) {
            logger.debug ("GenV Provider already ACTIVE!!!");
            return;
        }
        loadConfiguration ();
        if (!isConfigured ()) {
            logger.info ("GenV needs to be configured");
            return;
        }
        // The registrar gets the range before the session manager is built around it.
        eventListenerRegistrar.setChannelRange (startChannel, endChannel);
        sessionManager = new GenVSessionManager (channelAllocator, eventListenerRegistrar);
        try {
            sessionManager.initialise ();
        } catch (TelephonyProviderException tpe) {
            logger.error ("Failed to initialise GenV Session manager", tpe);
            // Nothing has started yet at this point, so the failure is only logged and rethrown.
            throw tpe;
        }
        // make sure the embedded broker exists before the connectors start
        EmbeddedIpcBroker.getInstance ();
        try {
            initialiseConnectors ();
        } catch (Throwable t) {
            logger.error ("Failed to initialise GenV connectors", t);
            try {
                shutdownConnectors ();
            } catch (Throwable tt) {
                logger.error ("Failed to shutdown GenV connectors", tt);
            }
            throw new TelephonyProviderException ("GenV connector initialisation problem", t);
        }
        IpcMessageReceiver sessionTopicReceiver = new EmbeddedIpcMessageReceiver ("applianceSessionTopic");
        IpcMessageDispatcher sessionMessageDispatcher = new IpcMessageDispatcher (sessionTopicReceiver, sessionManager, 0L, TimeUnit.MILLISECONDS);
        ipcReceiverTimer = new IpcMessageReceiverTimer ();
        // Runs the dispatcher repeatedly: first after 100 ms, then with 100 ms between runs. The
        // returned future is kept so shutdown can cancel it.
        sessionTopicDispatcherFuture = ipcReceiverTimer.scheduleWithFixedDelay (sessionMessageDispatcher, 100L, 100L, TimeUnit.MILLISECONDS);
        // active becomes true only after listeners have been told of the recovery.
        eventListenerRegistrar.notifyProviderRecovery (this);
        active = true;
        logger.info ("GenV Provider ready");
    }

    /**
     * Tears down in reverse dependency order: connectors, the dispatcher task and its timer, the
     * session manager, and finally a failure notice to listeners. Connector errors are logged so
     * the remaining steps still run.
     */
    public void
    shutdown ()
    {
        synchronized(requestLock) {
            if (!isActive ()) {
                logger.debug ("GenV Provider already SHUTDOWN!!!");
                return;
            }
            logger.info ("GenV Provider shutting down ...");
            try {
                shutdownConnectors ();
            } catch (Throwable t) {
                logger.error ("Failed to shutdown GenV connectors", t);
            }
            // cancel(false) does not interrupt a dispatch run already in progress.
            sessionTopicDispatcherFuture.cancel (false);
            ipcReceiverTimer.shutdown ();
            sessionManager.shutdown ();
            eventListenerRegistrar.notifyProviderFailure (this, "GenV Provider shutdown");
            active = false;
            logger.info ("GenV Provider shutdown");
        }
    }

    /**
     * Returns null when the provider is inactive, the monitor is null or the channel is out of
     * range; otherwise returns the session manager's result.
     */
    public CallEventListener
    addCallEventListener (CallEventListener monitor, int channelId)
    {
        synchronized(requestLock) {
            // hasChannel takes requestLock again, which is allowed because Java monitors are
            // reentrant.
            if (!isActive () || monitor == null || !hasChannel (channelId))
                return null;
            return sessionManager.addCallEventListener (monitor, channelId);
        }
    }

    public CallEventListener
    removeCallEventListener (CallEventListener monitor, int channelId)
    {
        synchronized(requestLock) {
            if (!isActive () || monitor == null || !hasChannel (channelId))
                return null;
            return sessionManager.removeCallEventListener (monitor, channelId);
        }
    }

    /**
     * Listener for all channels, so there is no channel check.
     */
    public CallEventListener
    addCallEventListener (CallEventListener monitor)
    {
        synchronized(requestLock) {
            if (!isActive () || monitor == null)
                return null;
            return sessionManager.addCallEventListener (monitor);
        }
    }

    public CallEventListener
    removeCallEventListener (CallEventListener monitor)
    {
        synchronized(requestLock) {
            if (!isActive () || monitor == null)
                return null;
            return sessionManager.removeCallEventListener (monitor);
        }
    }

    /**
     * Status listeners are held by the registrar, not by the session manager.
     */
    public StatusEventListener
    addStatusEventListener (StatusEventListener monitor)
    {
        synchronized(requestLock) {
            if (!isActive () || monitor == null)
                return null;
            return eventListenerRegistrar.addStatusEventListener (monitor);
        }
    }

    public StatusEventListener
    removeStatusEventListener (StatusEventListener monitor)
    {
        synchronized(requestLock) {
            if (!isActive () || monitor == null)
                return null;
            return eventListenerRegistrar.removeStatusEventListener (monitor);
        }
    }

    /**
     * isActive() implies isConfigured(), so the result equals isConfigured(): a configured but
     * inactive provider still reports true.
     */
    public boolean
    isProviderOk ()
    {
        synchronized(requestLock) {
            return isActive () ? true : isConfigured ();
        }
    }

    public boolean
    isChannelOk (int channel)
    {
        synchronized(requestLock) {
            return isActive () && hasChannel (channel);
        }
    }

    /**
     * Depends only on the configuration, not on the active state: 17..24 gives 8, and an
     * unconfigured provider gives 0.
     */
    public int
    getChannelCount ()
    {
        synchronized(requestLock) {
            if (!isConfigured ())
                return 0;
            return endChannel - startChannel + 1;
        }
    }

    /**
     * Bounds are inclusive, and every channel reads as absent while the provider is inactive.
     */
    public boolean
    hasChannel (int channel)
    {
        synchronized(requestLock) {
            if (!isActive ())
                return false;
            return channel >= startChannel && channel <= endChannel;
        }
    }

    /**
     * Just the channel count as a decimal string, e.g. "8".
     */
    public String
    getChannelDescription ()
    {
        synchronized(requestLock) {
            return getChannelCount () + "";
        }
    }

    /**
     * Returns quietly when inactive but throws for a null sink or an out-of-range channel.
     */
    public void
    startRecording (MediaSink sink, int channelId)
throws TelephonyProviderException
    {
        synchronized(requestLock) {
            if (!isActive ())
                return;
            if (sink == null)
                throw new TelephonyProviderException ("Invalid client");
            if (!hasChannel (channelId))
                throw new TelephonyProviderException ("Invalid channel");
            sessionManager.startRecording (sink, channelId);
        }
    }

    /**
     * All-channel variant: only the sink is checked.
     */
    public void
    startRecording (MediaSink sink)
throws TelephonyProviderException
    {
        synchronized(requestLock) {
            if (!isActive ())
                return;
            if (sink == null)
                throw new TelephonyProviderException ("Invalid client");
            sessionManager.startRecording (sink);
        }
    }

    /**
     * Same checks as startRecording(sink, channelId).
     */
    public void
    stopRecording (MediaSink sink, int channelId)
throws TelephonyProviderException
    {
        synchronized(requestLock) {
            if (!isActive ())
                return;
            if (sink == null)
                throw new TelephonyProviderException ("Invalid client");
            if (!hasChannel (channelId))
                throw new TelephonyProviderException ("Invalid channel");
            sessionManager.stopRecording (sink, channelId);
        }
    }

    public void
    stopRecording (MediaSink sink)
throws TelephonyProviderException
    {
        synchronized(requestLock) {
            if (!isActive ())
                return;
            if (sink == null)
                throw new TelephonyProviderException ("Invalid client");
            sessionManager.stopRecording (sink);
        }
    }

    /**
     * Throws whenever isProviderOk() is true and returns quietly otherwise; the channel is
     * ignored.
     */
    public void
    startMonitoring (int channel)
throws TelephonyProviderException
    {
        synchronized(requestLock) {
            if (isProviderOk ())
                throw new TelephonyProviderException ("Operation not supported.");
            else
                return;
        }
    }

    public void
    stopMonitoring (int channel)
throws TelephonyProviderException
    {
        synchronized(requestLock) {
            if (isProviderOk ())
                throw new TelephonyProviderException ("Operation not supported.");
            else
                return;
        }
    }

    /**
     * Same pattern as startMonitoring.
     */
    public void
    startCall (int channel)
throws TelephonyProviderException
    {
        synchronized(requestLock) {
            if (isProviderOk ())
                throw new TelephonyProviderException ("Operation not supported.");
            else
                return;
        }
    }

    /**
     * Same pattern as startMonitoring.
     */
    public void
    terminateCall (int channel)
throws TelephonyProviderException
    {
        synchronized(requestLock) {
            if (isProviderOk ())
                throw new TelephonyProviderException ("Operation not supported.");
            else
                return;
        }
    }

    /**
     * Guards the provider's state for all public methods except initialise.
     */
    private Object requestLock;
    private GenVEventListenerRegistrar eventListenerRegistrar;
    private ChannelAllocator channelAllocator;
    /**
     * Null until the first initialise that finds licensed channels; each such initialise creates a
     * new one.
     */
    private GenVSessionManager sessionManager;
    /**
     * Together with endChannel forms an inclusive range; both are -1 when unconfigured.
     */
    private int startChannel;
    private int endChannel;
    private boolean configured;
    private boolean active;
    private List<GenVConnector> connectorContextList;
    private IpcMessageReceiverTimer ipcReceiverTimer;
    /**
     * Handle used by shutdown to cancel the recurring session-topic dispatch.
     */
    public ScheduledFuture<?> sessionTopicDispatcherFuture;
    private static Logger logger = LoggerFactory.getLogger ("com.talnetix.dom.telephony.genv");
}
