/*
 * Round-trips License objects. Each case builds a license from issue date, VoIP and ISDN channel
 * counts, expiry date and hardware key, takes getKey(), rebuilds a License from that key alone,
 * and checks isValid and that every field comes back. testInvalidKeys expects malformed or altered
 * 24-digit keys to be rejected. testExpiry expects an expiry of today to be neither invalid nor
 * expired, and a past one to be both.
 */
package com.talnetix.base.security;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class LicenseTest extends TestCase {

    /**
     * ddMMyy keeps only day, month and two-digit year, so date checks ignore time of day.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyy");

    /**
     * Constructor for LicenseTest.
     * @param arg0
     */
    public LicenseTest(String arg0) {
        super(arg0);
    }

    public void testLicenses() {
        // Null issue and expiry dates are expected to survive the round trip as null. The last
        // case expects the key to be invalid while the channels and dates still decode.
        doTestLicense(null, (short) 1, (short) 1, null, "CFJR AAWW FAAA", true);

        doTestLicense(new Date(), (short) 0, (short) 0, null, "CFJR AAWW FAAA",
                true);

        doTestLicense(new Date(), (short) 999, (short) 33, new Date(),
                "CFJR AAWW FAAA", true);

        // --> Invalid hardware key
        doTestLicense(new Date(), (short) 0, (short) 0, new Date(),
                "AAAA AAAA AAAA", false);

    }

    public void testInvalidKeys() {
        License lic2 = new License(null);
        assertEquals(lic2.isValid(), false);

        lic2 = new License("00000");
        assertEquals(lic2.isValid(), false);

        // A 24-digit key is not enough on its own: all zeros and all ones are both expected to
        // fail.
        lic2 = new License("000000000000000000000000");
        assertEquals(lic2.isValid(), false);

        // --> Single digit code is invalid
        lic2 = new License("111111111111111111111111");
        assertEquals(lic2.isValid(), false);

        // --> Known valid code
        lic2 = new License("696737177077096737172833");
        // Changing a single digit of this key, at the end or in the middle, is expected to make it
        // invalid.
        assertEquals(lic2.isValid(), true);

        // --> Valid code with its last digit changed
        lic2 = new License("696737177077096737172834");
        assertEquals(lic2.isValid(), false);

        // --> Valid code with a middle digit changed
        lic2 = new License("696737177077086737172833");
        assertEquals(lic2.isValid(), false);

    }

    public void testExpiry() {
        // --> Code that expires today
        License lic = new License(new Date(), (short) 5, (short) 5, new Date(),
                "CFJR AAWW FAAA");
        // The expiry is today, and the test expects that not to count as expired.
        String key = lic.getKey();
        License lic2 = new License(key);
        assertEquals(lic2.isValid(), true);
        assertEquals(lic2.isExpired(), false);

        // A ParseException is only printed, so a bad pattern would skip these checks instead of
        // failing the test.
        try {
            // --> Code that has already expired
            License li = new License(dateFormat.parse("130706"), (short) 5,
                    (short) 5, dateFormat.parse("130706"), "CFJR AAWW FAAA");
            String key4 = li.getKey();

            License l = new License(key4);
            assertEquals(l.isValid(), false);
            assertEquals(l.isExpired(), true);

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void doTestLicense(Date issueDate, short voipChannels,
            short isdnChannels, Date expireDate, String hardwareKey,
            boolean valid) {
        License lic = new License(issueDate, voipChannels, isdnChannels,
                expireDate, hardwareKey);
        String key = lic.getKey();

        License lic2 = new License(key);
        assertEquals(lic2.isValid(), valid);
        compareDate(lic2.getIssueDate(), issueDate);
        assertEquals(lic2.getVoipChannels(), voipChannels);
        assertEquals(lic2.getIsdnChannels(), isdnChannels);
        compareDate(lic2.getExpiryDate(), expireDate);
    }

    /**
     * Both null passes. Exactly one null fails at assertTrue(false), which throws, so format never
     * sees null. Otherwise the ddMMyy strings must match.
     */
    private void compareDate(Date d1, Date d2) {
        if (d1 == null && d2 == null) {
            assertTrue(true);
            return;
        }

        if (d1 == null || d2 == null) {
            assertTrue(false);
        }

        assertEquals(dateFormat.format(d1), dateFormat.format(d2));
    }

    /*
     * @see TestCase#setUp()
     */
    protected void setUp() throws Exception {
        super.setUp();
    }

    /*
     * @see TestCase#tearDown()
     */
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    public static void main(String[] args) {
        TestRunner.run(LicenseTest.class);
    }

}
