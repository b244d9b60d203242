package com.talnetix.app.embeddedui.common.event;

import java.util.EventListener;

/**
 * Registered with SessionState.addSessionTimeoutListener.
 */
public interface SessionTimeoutListener extends EventListener {

    /**
     * The session has timed out, the user is logged out.
     */
    public void sessionTimedout(SessionTimeoutEvent e);

    /**
     * The session is active, a user has logged in.
     */
    public void sessionActive(SessionTimeoutEvent e);
}
