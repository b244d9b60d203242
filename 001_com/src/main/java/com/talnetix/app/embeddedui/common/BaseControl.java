package com.talnetix.app.embeddedui.common;

import com.talnetix.app.embeddedui.TRLanEmbeddedControl;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;

/**
 * Base of the screen controls (log, search, option). The main control hands each of them the
 * keypad keys it does not handle itself while its screen is shown.
 */
public abstract class BaseControl {

    /**
     * The main control, which owns the frame.
     */
    protected TRLanEmbeddedControl appControl;

    public BaseControl(TRLanEmbeddedControl appControl) {
        this.appControl = appControl;
    }

    /**
     * Handles a keypad key pressed while this control's screen is shown.
     * @param e The keypad key.
     */
    public abstract void handleTRKeyPress(TRKeyEvent e);
}
