package com.talnetix.app.embeddedui.common.security;

import com.talnetix.base.settings.GeneralSettings;
import com.talnetix.base.settings.db.EmbeddedDB;

/**
 * Tells which kind of code was keyed in on the system maintenance dialog. The codes are the
 * recorder's own passwords, as stored in the general settings; no other code is accepted.
 * <ul>
 * <li>Admin password of up to SHORT_LENGTH digits: short admin password.</li>
 * <li>Admin password of more digits: long admin password.</li>
 * <li>User password (when it differs from the admin password): short secret code.</li>
 * </ul>
 * Either admin password opens every administrator option; the short secret code opens the
 * options that neither erase nor reset anything.
 */
public class SecretCode {

    /**
     * Passwords of this many digits or fewer are short; ChangePasswordDlg allows up to eight.
     */
    public static final int SHORT_LENGTH = 4;

    /**
     * @param code The code keyed in.
     * @return boolean true if code is the admin password and it is a short one.
     */
    public static boolean isShortAdminPassword(String code) {
        String admin = getGeneralSettings().getAdminPassword();
        return isSame(code, admin) && admin.length() <= SHORT_LENGTH;
    }

    /**
     * @param code The code keyed in.
     * @return boolean true if code is the admin password and it is a long one.
     */
    public static boolean isLongAdminPassword(String code) {
        String admin = getGeneralSettings().getAdminPassword();
        return isSame(code, admin) && admin.length() > SHORT_LENGTH;
    }

    /**
     * @param code The code keyed in.
     * @return boolean true if code is the user password, and not also the admin password.
     */
    public static boolean isShortSecreteCode(String code) {
        GeneralSettings gs = getGeneralSettings();
        return isSame(code, gs.getPassword()) && !isSame(code, gs.getAdminPassword());
    }

    /**
     * Empty codes never match, so an empty password cannot be keyed in as a code.
     */
    private static boolean isSame(String code, String password) {
        if (code == null || code.length() == 0 || password == null) {
            return false;
        }
        return code.equals(password);
    }

    private static GeneralSettings getGeneralSettings() {
        return EmbeddedDB.getInstance().getGeneralSettings();
    }

    private SecretCode() {
    }
}
