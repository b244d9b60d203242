/*
 * Keeps the local player and a bounded set of remote streaming sessions, each keyed by host and
 * port. A timer task runs every 30 minutes, starting at once, and closes and drops sessions older
 * than the configured limit. start, stop, lookup, the timer check and shutdown are all
 * synchronized on the single instance, so the session map is never changed by two of them at once.
 * shutdown cancels the timer and closes every remote session and the local player.
 */
package com.talnetix.dom.player;

import com.talnetix.app.common.property.Messages;
import com.talnetix.base.exception.TooManySessionsException;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.tech.timer.SafeTimer;
import com.talnetix.tech.timer.SafeTimerTask;
import com.talnetix.tech.util.StringUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlaybackClientManager extends SafeTimerTask {
    
    public static synchronized PlaybackClientManager getInstance() {
        return sInstance;
    }

    /**
     * Instance field initializers run before this body, so timer already exists when the task
     * schedules itself on it.
     */
    private PlaybackClientManager() {
        super("PlaybackManagerTask");
        final long SESSION_CHECK_RATE = 30 * 60 * 1000; // 30 minutes
        timer.scheduleAtFixedRate(this, 0, SESSION_CHECK_RATE);
        setTimer(timer);

    }

    public LocalPlaybackClient getLocalPlaybackClient() {
        return LocalPlaybackClient.getInstance();
    }

    public boolean isLocallyPlaying() {
        return LocalPlaybackClient.getInstance().isPlaying();
    }

    public synchronized String startRemotePlayback(String ipAddress, int port,
            String[] filePaths) throws TooManySessionsException, IOException {
        // The key is the host text followed by the port digits, for example "hostA" and 8000 give
        // "hostA8000"; callers pass it back to get or stop the session.
        String key = ipAddress + port;
        // Restarting the same host and port replaces the old session, and it does not count toward
        // the limit.
        if (remoteSessions.containsKey(key)) {
            stopRemotePlayback(key);
        }
        // With a limit of 4 and 4 sessions open, a fifth request throws, and the exception carries
        // the current count.
        if (remoteSessions.size() >= EmbeddedDB.getInstance()
                .getRemoteManagerSettings().getMaxRemoteSessions()) {
            throw new TooManySessionsException(
                    StringUtils
                            .printf(
                                    Messages
                                            .getString("PlaybackManager.Already_have_%d_sessions_1"), //$NON-NLS-1$
                                    remoteSessions.size()), remoteSessions
                            .size());
        }
        RemotePlaybackClient client = new RemotePlaybackClient(ipAddress, port,
                filePaths);
        remoteSessions.put(key, client);
        return key;
    }

    public synchronized RemotePlaybackClient getRemotePlaybackClient(
            String key) {
        RemotePlaybackClient client = (RemotePlaybackClient) remoteSessions
                .get(key);
        return client;
    }

    public synchronized void stopRemotePlayback(String key) {
        RemotePlaybackClient client = getRemotePlaybackClient(key);
        if (client != null) {
            // Playback is stopped before the client is closed; an unknown key only triggers the
            // map removal, which does nothing.
            client.stop();
            client.close();
        }
        remoteSessions.remove(key);
    }

    public synchronized void shutdown() {
        // Cancelling first stops further expiry checks once the sessions are being torn down.
        timer.cancel();
        // copy the keys, stopRemotePlayback removes entries from the map
        Set sessionKeys = new HashSet(remoteSessions.keySet());
        Iterator iter = sessionKeys.iterator();
        while (iter.hasNext()) {
            String sessionKey = (String) iter.next();
            stopRemotePlayback(sessionKey);
        }
        remoteSessions.clear();
        LocalPlaybackClient.getInstance().close();
    }

    @Override
    public synchronized void run() {
        try {
            // Removal goes through the iterator of the values view, which deletes the entry from
            // the map itself without breaking the loop.
            Collection remoteClients = remoteSessions.values();
            Iterator iter = remoteClients.iterator();
            while (iter.hasNext()) {
                RemotePlaybackClient client = (RemotePlaybackClient) iter
                        .next();
                // The age is in milliseconds and the setting in seconds; expired clients are
                // closed here and removed from the map.
                if (client.getSessionAge() > EmbeddedDB.getInstance()
                        .getRemoteManagerSettings().getMaxSessionDuration() * 1000L) {
                    client.close();
                    iter.remove();
                }
            }
        } catch (Exception ex) {
            logger.error("Unexpected Exception",ex); //$NON-NLS-1$
        }
    }

    private HashMap remoteSessions = new HashMap();

    private SafeTimer timer = new SafeTimer(false, "PlaybackMgrTimer");               //$NON-NLS-1$

    private static PlaybackClientManager sInstance = new PlaybackClientManager();

    private int tickCount = 0;

    private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.player"); //$NON-NLS-1$
}
