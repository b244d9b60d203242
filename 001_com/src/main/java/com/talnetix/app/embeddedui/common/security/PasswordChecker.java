package com.talnetix.app.embeddedui.common.security;

import com.talnetix.app.bom.SecurityKey;
import com.talnetix.app.bom.SecurityLevelType;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.SessionManager;
import com.talnetix.app.embeddedui.common.SessionState;
import com.talnetix.app.embeddedui.common.SwDlg;
import com.talnetix.app.embeddedui.common.dlg.EnterPasswordDlg;
import com.talnetix.app.embeddedui.common.dlg.MessageOkDlg;
import com.talnetix.base.exception.SecurityException;
import com.talnetix.base.security.SecurityMgr;
import com.talnetix.dom.audit.genv.GenVAuditUtility;

import java.awt.Frame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The front-panel login. Asks for the PIN in an EnterPasswordDlg and logs on with it through
 * SecurityMgr, the same logon the system service gives remote users: the admin password gives an
 * ADMIN key, the user password a USER key. A once-off password accepted by ForgotPasswordDlg gives
 * an ADMIN key. On success the key becomes the session's security key and the session is active.
 * <p>
 * Only one password box is open at a time.
 */
public class PasswordChecker {

    private static Logger logger = LoggerFactory.getLogger("com.talnetix.app.embeddedui.common.security");

    /**
     * User name put in the security keys of the front panel.
     */
    public static final String FRONT_PANEL_USER = "local";

    /**
     * True from the moment the box opens until the login, or the refusal message, is over.
     */
    private static boolean boxOpen = false;

    private static EnterPasswordDlg box = null;

    /**
     * Asks for the password over the frame.
     * @param owner The frame.
     * @return boolean true if a user is now logged in.
     */
    public static boolean requestPassword(Frame owner) {
        if (boxOpen) {
            return false;
        }
        boxOpen = true;
        try {
            return checkPassword(new EnterPasswordDlg(owner), owner, null);
        } finally {
            box = null;
            boxOpen = false;
        }
    }

    /**
     * Asks for the password over the dialog.
     * @param owner The dialog.
     * @return boolean true if a user is now logged in.
     */
    public static boolean requestPassword(SwDlg owner) {
        if (boxOpen) {
            return false;
        }
        boxOpen = true;
        try {
            return checkPassword(new EnterPasswordDlg(owner), null, owner);
        } finally {
            box = null;
            boxOpen = false;
        }
    }

    /**
     * @return boolean true while the password box, or its refusal message, is shown.
     */
    public static boolean isBoxOpen() {
        return boxOpen;
    }

    /**
     * Closes the password box as if Menu had been pressed; nobody is logged in.
     */
    public static void closeBox() {
        EnterPasswordDlg dlg = box;
        if (dlg != null) {
            dlg.dispose();
        }
    }

    private static boolean checkPassword(EnterPasswordDlg dlg, Frame frame, SwDlg owner) {
        box = dlg;
        dlg.setVisible(true);    // modal
        box = null;
        if (!dlg.isOk()) {
            return false;
        }

        SecurityKey key;
        if (dlg.isOnceOffPasswordEntered()) {
            key = SecurityMgr.getInstance().generateKey(SecurityLevelType.ADMIN, FRONT_PANEL_USER);
        } else {
            try {
                key = SecurityMgr.getInstance().logon(dlg.getPassword(), FRONT_PANEL_USER);
            } catch (SecurityException e) {
                logger.info("Front panel login refused");
                MessageOkDlg msg = (owner != null) ? new MessageOkDlg(owner) : new MessageOkDlg(frame);
                msg.setHeading(Messages.getString("PasswordChecker.Login_failed"));
                msg.setMessage(e.getMessage());
                msg.setVisible(true);
                return false;
            }
        }

        SessionState.getInstance().securityKey = key;
        SessionManager.getInstance().clearTimeout();
        boolean admin = key.isOfSecurityLevel(SecurityLevelType.ADMIN);
        GenVAuditUtility.logLogin(admin ? "admin" : "user");
        logger.info("Front panel login as " + (admin ? "admin" : "user"));
        return true;
    }

    private PasswordChecker() {
    }
}
