package com.talnetix.base.security;

public class LicenseNumberEncrypter {

    /**
     * Each pad holds each of the ten digits once, so the position of a digit in a pad can be
     * turned back into that digit.
     */
    String[] pads = new String[] { "0987654321", "1029384756", "7465839201",
            "1425370698", "7865904312", "5049832761", "9687534021",
            "8796534210", "3627184950", "0792854163" };

    /**
     * Constructor for LicenseNumberEncrypter.
     */
    public LicenseNumberEncrypter() {
        super();

    }

    public String encryptNumber(String number) {
        // --> Get a random number for the pad
        StringBuffer encryptedBuffer = new StringBuffer(20);
        // The pad index, 0-9, is written as the first output digit so that decryptNumber can pick
        // the same pad.
        int padNumber = getRandomPad();
        encryptedBuffer.append(padNumber);
        String pad = pads[padNumber];
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            // With pad 0, the digit '7' sits at index 3, so "3" is appended. A non-digit gives -1,
            // and the resulting "-" makes decryptNumber return null.
            int num = pad.indexOf(c);
            encryptedBuffer.append(num);
        }

        return encryptedBuffer.toString();
    }

    public String decryptNumber(String number) {
        // Only digits can be decrypted; License takes null as a key it cannot read
        if ((number == null) || !number.matches("[0-9]+"))
            return null;
        // The first digit picks the pad and each later digit is an index into it. So "03" decrypts
        // to "7" with pad 0.
        int padNumber = number.charAt(0) - '0';

        String pad = pads[padNumber];
        StringBuffer decryptedBuffer = new StringBuffer(20);
        for (int i = 1; i < number.length(); i++) {
            int charIndex = number.charAt(i) - '0';
            decryptedBuffer.append(pad.charAt(charIndex));
        }

        return decryptedBuffer.toString();
    }

    /**
     * Generate a random number, from 0 to 9
     * 
     * @return the tens digit of the current time in milliseconds.
     */
    public static int getRandomPad() {
        String time = Long.toString(System.currentTimeMillis());
        // Takes the second-to-last digit of the millisecond time: for "...1234" that is "3".
        return Integer.parseInt(time.substring(time.length() - 2, time.length() - 1));
    }

    /**
     * @param args
     */
    public static void main(String[] args) {
        LicenseNumberEncrypter encrypter = new LicenseNumberEncrypter();
        String number = "756401234";
        System.out.println("Org Number=" + number);
        String encrypted = encrypter.encryptNumber(number);
        System.out.println("Encrypted= " + encrypted);
        String decrypted = encrypter.decryptNumber(encrypted);
        System.out.println("Decrypted= " + decrypted);

    }

}
