/*
 * Holds one remote UI display option, the show-clock flag, as a Serializable object that
 * RemoteUIDB loads, saves and passes out.
 */
package com.talnetix.app.remoteui.settings;

import java.io.Serializable;

public class UIDisplaySettings implements Serializable {
    public UIDisplaySettings() {
        // With no argument the clock defaults to off.
        this(false);
    }

    public UIDisplaySettings(boolean clock) {
        setShowClock(clock);
    }

    public boolean getShowClock() {
        return showClock;
    }

    public void setShowClock(boolean clock) {
        showClock = clock;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("UIDisplaySettings : ");

        buf.append("\n\tshowClock:" + showClock);

        return buf.toString();
    }

    /**
     * Public, so it can be set directly as well as through setShowClock.
     */
    public boolean showClock;

}
