/*
 * Checks SecurityMgr logon and authorizeUser against pins stored in EmbeddedDB general settings.
 * It sets an admin pin and a user pin, then expects an empty key to be refused and an admin key to
 * authorize both ADMIN and USER. It also expects a user key to authorize USER but not ADMIN. Each
 * accepted key returns the user name given at logon.
 */
package com.talnetix.base.security;

import com.talnetix.app.bom.SecurityKey;
import com.talnetix.app.bom.SecurityLevelType;
import com.talnetix.base.exception.SecurityException;
import com.talnetix.base.settings.GeneralSettings;
import com.talnetix.base.settings.db.EmbeddedDB;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class SecurityMgrTest extends TestCase {

    /**
     * Constructor for SecurityMgrTest.
     * @param arg0
     */
    public SecurityMgrTest(String arg0) {
        super(arg0);
    }

    /*
     * @see TestCase#setUp()
     */
    protected void setUp() throws Exception {
        super.setUp();
    }

    public void testAuthorizeUser() {
        // --> First set up the password
        GeneralSettings settings = EmbeddedDB.getInstance().getGeneralSettings();
        settings.setAdminPassword("0000");
        settings.setPassword("3333");
        // logon reads both pins from EmbeddedDB on every call, so they must be saved before
        // logging on. The admin pin is checked first.
        EmbeddedDB.getInstance().setGeneralSettings(settings);

        try {
            SecurityMgr.getInstance().logon("1111", "Fred");
        } catch (SecurityException e) {
            assertTrue(true);
        }

        try {
            // authorizeUser throws for a null key or one shorter than two characters, before any
            // decryption.
            SecurityMgr.getInstance().authorizeUser(
                    SecurityLevelType.ADMIN, "");
            assertTrue(false);
        } catch (SecurityException e) {
            assertTrue(true);
        }

        try {
            SecurityKey key = SecurityMgr.getInstance().logon("0000", "Bill");
            System.out.println(key);
            String user = SecurityMgr.getInstance().authorizeUser(
                    SecurityLevelType.ADMIN, key.toString());
            assertEquals(user, "Bill");

            // An admin key is expected to pass a USER request too. authorizeUser also accepts any
            // key whose level part contains Admin.
            user = SecurityMgr.getInstance().authorizeUser(
                    SecurityLevelType.USER, key.toString());
            assertEquals(user, "Bill");

            assertTrue(true);
        } catch (SecurityException e) {
            assertTrue(false);
        }

        // Test User key
        
        SecurityKey key = null;
        try {
            key = SecurityMgr.getInstance().logon("3333", "Joe");
            String user = SecurityMgr.getInstance().authorizeUser(
                    SecurityLevelType.USER, key.toString());
            assertEquals(user, "Joe");
            assertTrue(true);
        } catch (SecurityException e) {
            assertTrue(false);
        }
        
        try {
            // key was declared outside the previous try so the USER key issued to Joe can be
            // reused here. It must be refused for ADMIN.
            SecurityMgr.getInstance().authorizeUser(
                    SecurityLevelType.ADMIN, key.toString());
            assertTrue(false);
        } catch (SecurityException e) {
            assertTrue(true);
        }
        
    }

    public static Test suite() {
        return new TestSuite(SecurityMgrTest.class);
    }

    /**
     * @param args
     */
    public static void main(String[] args) {
        TestRunner.run(suite());
    }

}
