package com.talnetix.app.embeddedui.common.security;

import com.talnetix.app.embeddedui.common.event.SecretCodeEvent;
import com.talnetix.app.embeddedui.common.event.SecretCodeListener;
import com.talnetix.app.embeddedui.common.event.TRKeyEvent;
import com.talnetix.app.embeddedui.common.event.TRKeyListener;

import java.util.Vector;

/**
 * Gathers a code keyed in on the keypad of a dialog: the digits, ended by #. * or any other key
 * starts again. When # ends a code that SecretCode accepts, the listeners get a SecretCodeEvent;
 * any other code is dropped without notice.
 * <p>
 * Register it as a navigate listener of the dialog, and call dispose when the dialog closes.
 */
public class SecretCodeChecker implements TRKeyListener {

    /**
     * At most this many digits are kept (the longest password ChangePasswordDlg allows); older
     * digits are dropped.
     */
    private static final int MAX_DIGITS = 8;

    private StringBuffer digits = new StringBuffer();

    private Vector listeners = new Vector();

    public void addSecretCodeListener(SecretCodeListener l) {
        listeners.add(l);
    }

    public void trKeyPressed(TRKeyEvent e) {
        if (e.isNumberKey()) {
            digits.append(e.getKeyChar());
            if (digits.length() > MAX_DIGITS) {
                digits.deleteCharAt(0);
            }
        } else if (e.isHashKey()) {
            String code = digits.toString();
            digits.setLength(0);
            if (isRecognised(code)) {
                fireSecretCodeEntered(code);
            }
        } else {
            digits.setLength(0);
        }
    }

    private boolean isRecognised(String code) {
        return SecretCode.isShortAdminPassword(code) ||
            SecretCode.isLongAdminPassword(code) ||
            SecretCode.isShortSecreteCode(code);
    }

    private void fireSecretCodeEntered(String code) {
        SecretCodeEvent event = new SecretCodeEvent(this, code);
        // copy, a listener may dispose of this checker while being told
        Object[] copy = listeners.toArray();
        for (int i = 0; i < copy.length; i++) {
            ((SecretCodeListener)copy[i]).secretCodeEntered(event);
        }
    }

    /**
     * Forgets the listeners and any digits keyed in.
     */
    public void dispose() {
        listeners.removeAllElements();
        digits.setLength(0);
    }
}
