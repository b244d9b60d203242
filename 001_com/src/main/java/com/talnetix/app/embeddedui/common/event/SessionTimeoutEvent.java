package com.talnetix.app.embeddedui.common.event;

import java.util.EventObject;

/**
 * Sent by SessionState when the session times out or becomes active again.
 */
public class SessionTimeoutEvent extends EventObject {

    private static final long serialVersionUID = -4129858377437786541L;

    public SessionTimeoutEvent(Object source) {
        super(source);
    }
}
