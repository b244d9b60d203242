package com.talnetix.base.security;

import java.util.zip.Adler32;

/**
 * Generates once off keys and the passwords that go with them.
 * <p>
 * The keys are 6 characters. The first two digits of the key are a checksum,
 * the remaining 4 characters are the end of the current time in milliseconds
 * as a hex string.
 */
public class OnceOffPassword {

    private String replacePad = "76483902151843764";

    /**
     * Shared by both methods and reset before each use, so earlier input never carries into a
     * checksum.
     */
    private Adler32 adler = new Adler32();

    /**
     * 
     */
    public OnceOffPassword() {
        super();
    }

    /**
     * Grab a once off key from the current time.
     * 
     * @return string.
     */
    public String getCurrentKey() {
        // --> Find the current time in milliseconds. Then convert the key to
        // hex.
        long time = System.currentTimeMillis();
        String timeString = Long.toHexString(time).toUpperCase();
        // Keeps the hex time from index 7 on. An 11-digit hex time leaves four characters, which
        // with two checksum digits makes the six that isValidKey requires.
        timeString = timeString.substring(7, timeString.length());
        adler.reset();
        adler.update(timeString.getBytes());
        String chkSumString = Long.toString(adler.getValue());
        // Keeps the last two decimal digits of the Adler-32 value, so 12345 gives "45". For
        // non-empty input the value is at least 65536, so two digits are always there.
        chkSumString = chkSumString.substring(chkSumString.length() - 2);
        System.out.println("checksum=" + chkSumString);

        return chkSumString + timeString;

    }

    /**
     * @param key
     *            - string to check
     * @return true if this is a valid key other false.
     */
    public boolean isValidKey(String key) {
        // --> Validate
        if (key == null || key.length() != 6) {
            return false;
        }
        String timeString = key.substring(2);
        adler.reset();
        adler.update(timeString.getBytes());
        String chkSumString = Long.toString(adler.getValue());
        chkSumString = chkSumString.substring(chkSumString.length() - 2);

        String actualSumString = key.substring(0, 2);
        System.out.println("chkSumString=" + chkSumString);
        System.out.println("actualSumString=" + actualSumString);

        return actualSumString.equalsIgnoreCase(chkSumString);

    }

    /**
     * Get the once off password.
     * 
     * @param key
     *            - to get it from.
     * @return password.
     */
    public String getPassword(String key) {
        // The whole key, checksum included, is read as hex; "12ABCD" is 1223629. Every decimal
        // digit except the last, here 1,2,2,3,6,2, indexes replacePad, so only its first ten
        // characters are ever used. A key that is not hex throws NumberFormatException.
        String dec = Integer.toString(Integer.parseInt(key.toLowerCase(), 16));
        StringBuffer pwBuffer = new StringBuffer();
        for (int i = 0; i < dec.length() - 1; i++) {
            int offset = Character.digit(dec.charAt(i), 16);
            pwBuffer.append(replacePad.charAt(offset));
        }

        return pwBuffer.toString();
    }

    /**
     * @param args
     */
    public static void main(String[] args) {
        OnceOffPassword pw = new OnceOffPassword();
        String key = pw.getCurrentKey();
        System.out.println(key);
        System.out.println(pw.isValidKey(key));
        String password = pw.getPassword(key);
        System.out.println("password=" + password);

        String password2 = pw.getPassword(key);
        System.out.println("password=" + password2);

    }

}
