package com.talnetix.base.security;

import com.talnetix.app.bom.SecurityKey;
import com.talnetix.app.bom.SecurityLevelType;
import com.talnetix.app.common.property.Messages;
import com.talnetix.base.exception.SecurityException;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.base.util.SimpleStringEncrypter;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The security manager. Used to authorize people to perform system operations,
 * like editing the users or settings.
 */
public class SecurityMgr {

    /** Used for logging */
    private static Logger logger = LoggerFactory.getLogger("com.talnetix.base.security");

    /**
     * Log on with a pin, which is checked against the admin password first and
     * then the user password.
     *
     * @param pin - the pin to check
     * @param user - the username
     * @return a new key for the user.
     * @throws SecurityException if the pin is incorrect.
     */
    public SecurityKey logon(String pin, String user) throws SecurityException {
        String admin = EmbeddedDB.getInstance().getGeneralSettings().getAdminPassword();
        if (pin.compareTo(admin) == 0) {
            SecurityKey key = generateKey(SecurityLevelType.ADMIN, user);
            logger.debug("New security key for " + user + ", level=ADMIN");
            return key;
        }

        String password = EmbeddedDB.getInstance().getGeneralSettings().getPassword();
        if (pin.compareTo(password) == 0) {
            SecurityKey key = generateKey(SecurityLevelType.USER, user);
            logger.debug("New security key for " + user + ", level=USER");
            return key;
        }

        throw new SecurityException(Messages
                .getString("SecurityMgr.Logon_Failed_-_Pin_is_incorrect_1"), //$NON-NLS-1$
                1);

    }

    /**
     * Authorize a user to the following security type, using the specified key
     * 
     * @param level -
     *            can be ADMIN or USER. Provide ADMIN
     *            if you need to do admin stuff, otherwise use USER.
     * @param encodedKey -
     *            the key that was provided from an
     *            earlier logon.
     * @return the username.
     * @throws SecurityException if the user failed to be
     *     authenticated.
     */
    public String authorizeUser(SecurityLevelType level, String encodedKey)
            throws SecurityException {
        if ((encodedKey == null) || (encodedKey.length() < 2)) {
            throw new SecurityException(Messages
                    .getString("SecurityMgr.User_is_not_authorized_for_this_operation._2"), //$NON-NLS-1$
                    2);
        }

        String key = SimpleStringEncrypter.getSecurityKeyInstance().decrypt(encodedKey);
        String levelPart = getLevelFromUnencodedKey(key);
        if (levelPart.indexOf(level.toString()) >= 0) {
            return getUserFromUnencodedKey(key);
        }
        if (levelPart.indexOf("Admin") >= 0) {
            return getUserFromUnencodedKey(key);
        }

        logger.debug("Key=" + key + ", level=" + level);
        throw new SecurityException(Messages
                .getString("SecurityMgr.User_is_not_authorized_for_this_operation._6"), //$NON-NLS-1$
                2);
    }

    public String getUser(String encodedKey) {
        String key = SimpleStringEncrypter.getSecurityKeyInstance().decrypt(encodedKey);
        return getUserFromUnencodedKey(key);
    }

    private String getLevelFromUnencodedKey(String key) {
        int index = key.indexOf("|");
        if (index < 0) {
            return key;
        }
        return key.substring(0, index);
    }

    private String getUserFromUnencodedKey(String key) {
        int index = key.indexOf("|");
        if (index <= 0) {
            return null;
        }

        if (key.length() < index + 1) {
            return null;
        }

        return key.substring(index + 1);

    }

    /**
     * Get the singleton instance of the class.
     * 
     * @return the singleton instance.
     */
    public static SecurityMgr getInstance() {
        return instance;
    }

    /**
     * Generate a new security key for the user. Use the key
     * for interaction on the API and console.
     * @param level - the level of the user
     * @param user - the username
     * @return - the key.
     */
    public SecurityKey generateKey(SecurityLevelType level, String user) {
        Date time = new Date();

        String key = level.toString() + time.getTime() + "|" + user; //$NON-NLS-1$

        SimpleStringEncrypter encrypter = SimpleStringEncrypter.getSecurityKeyInstance();
        String coded = encrypter.encrypt(key);
        SecurityKey sKey = new SecurityKey(coded, level, user);
        return sKey;
    }

    /**
     * Private constructor for singleton pattern
     */
    private SecurityMgr() {
        
    }

    /** The singleton instance of the class */
    private static SecurityMgr instance = new SecurityMgr();

}
