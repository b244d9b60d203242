/*
 * Runs HardwareAddressEncoder under JUnit 3. testSimpleValidTest passes a fixed 21-digit code, an
 * address and a channel count of 8 to the three-argument isValid and prints VALID or INVALID
 * without asserting. generate786Addreses builds a batch of consecutive addresses, and toHex
 * formats each last octet. suite() and main() run the class with the text runner.
 */
package com.talnetix.base.security;

import java.util.Vector;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class HardwareAddressEncoderTest extends TestCase {

    String[] ethernetAddresses = { "FF:FF:FF:FF:FF:FF", "00:00:00:00:00:00",
            "FF:FF:FF:FF:FF:F6", "FF:FF:FF:FF:FF:F0", "FF:FF:FF:FF:FF:FE",
            "00:D0:C9:93:6A:16" };

    private HardwareAddressEncoder encoder = new HardwareAddressEncoder();

    /**
     * Constructor for HardwareAddressEncoderTest.
     * 
     * @param arg0
     */
    public HardwareAddressEncoderTest(String arg0) {
        super(arg0);
    }

    /**
     * Runs a known key through the encoder and prints whether it is valid.
     */
    public void testSimpleValidTest() {
        System.out.println("--- Valid Test ---");

        String key = "202710263641302212000";

        String hardwareAddr = "00:D0:C9:93:6A:16";

        // This passes only if the address decoded from the code equals the given string exactly,
        // in uppercase with colons, and the code encodes at least 8 channels (8, 12 or 16).
        if (encoder.isValid("202710263641302212000", "00:D0:C9:93:6A:16", 8)) {
            System.out.println("VALID");
        } else {
            System.out.println("INVALID");
        }
    }

    /**
     * Generate a set of hardware addresses.
     * 
     * @return an array of hardware adddresses.
     */
    public String[] generate786Addreses() {
        Vector addresses = new Vector();
        String baseAddr = "00:05:8A:00:A9:";
        // Each of the four loops adds 256 addresses, so the result holds 1024, grouped by fifth
        // octet A9, AA, AB, then AC; for example i=10 in the first loop gives 00:05:8A:00:A9:0A.
        for (int i = 0; i < 256; i++) {
            String addr = baseAddr + toHex(i);
            addresses.add(addr);
        }

        baseAddr = "00:05:8A:00:AA:";
        for (int i = 0; i < 256; i++) {
            String addr = baseAddr + toHex(i);
            addresses.add(addr);
        }

        baseAddr = "00:05:8A:00:AB:";
        for (int i = 0; i < 256; i++) {
            String addr = baseAddr + toHex(i);
            addresses.add(addr);
        }

        baseAddr = "00:05:8A:00:AC:";
        for (int i = 0; i < 256; i++) {
            String addr = baseAddr + toHex(i);
            addresses.add(addr);
        }

        String[] stringAddresses = new String[addresses.size()];
        addresses.copyInto(stringAddresses);
        return stringAddresses;
    }

    /**
     * Convert an int to a two digit hex string.
     * 
     * @param i
     *            an integer
     * @return the int converted to hex
     */
    private static String toHex(int i) {
        // Integer.toHexString gives no leading zero, so one digit is padded: 10 becomes 0A and 255
        // stays FF; values above 255 come back longer than two digits.
        String hexAddr = Integer.toHexString(i).toUpperCase();
        if (hexAddr.length() == 1) {
            hexAddr = "0" + hexAddr;
        }

        return hexAddr;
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

    public static Test suite() {
        // A TestSuite built from the class picks up every public no-argument method whose name
        // starts with test.
        return new TestSuite(HardwareAddressEncoderTest.class);
    }

    /**
     * @param args
     */
    public static void main(String[] args) {
        TestRunner.run(suite());
    }
}
