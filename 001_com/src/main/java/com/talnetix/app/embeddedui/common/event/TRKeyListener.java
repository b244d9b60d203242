package com.talnetix.app.embeddedui.common.event;

import java.util.EventListener;

/**
 * Receives the keypad keys, registered with SwFrame.addNavigateListener or
 * SwDlg.addNavigateListener.
 */
public interface TRKeyListener extends EventListener {

    /**
     * Called for every wanted keypad key.
     * @param e The keypad key.
     */
    public void trKeyPressed(TRKeyEvent e);
}
