package com.talnetix.base.security;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Random;

/**
 * Converts hardware addresses (MAC addresses or Ethernet addresses) into 21
 * digit codes. The code holds the scrambled MAC, the max number of channels,
 * a dialup flag and a random number.
 */
public class HardwareAddressEncoder {

    // used to scramble the data
    private Random rand = new Random(System.currentTimeMillis());

    // used to format the codes
    private NumberFormat formatter = new DecimalFormat("000");

    public static final int BIT0 = 1;

    public static final int BIT1 = 2;

    public static final int BIT2 = 4;

    public static final int BIT3 = 8;

    public static final int BIT4 = 16;

    public static final int BIT5 = 32;

    public static final int BIT6 = 64;

    public static final int BIT7 = 128;

    public static final int BIT8 = 256;

    /**
     * Constructor for HardwareAddressEncoder.
     */
    public HardwareAddressEncoder() {
        super();
    }

    /**
     * Convert the hardware address to a 21 digit code.
     * 
     * @param hardwareAddress
     *            is the hardware address in the format
     *            FF:FF:FF:FF:FF:FF
     * @param maxChannels
     *            - the maximum number of calls the user can make at a time.
     *            Only 4, 8, 12 and 16 are encoded.
     * @param dialup
     *            - true for a dialup user
     * @return a 21 digit code that represents this hardware address.
     */
    public String getCode(String hardwareAddress, int maxChannels, boolean dialup) {
        // --> Grab the hardware address numbers.
        String[] stringNumbers = hardwareAddress.split(":");
        // Index 6 holds a random value rather than a MAC byte, so seven groups of three digits
        // give 21 digits. More than seven colon groups throw ArrayIndexOutOfBoundsException. Fewer
        // groups leave the missing ones at 0.
        int[] addressNumbers = new int[7]; // 6 MAC + 1 moveable = 7
        for (int i = 0; i < stringNumbers.length; i++) {
            // Each group is parsed as hex, so "FF" becomes 255. A group that is not hex throws
            // NumberFormatException.
            addressNumbers[i] = Integer.parseInt(stringNumbers[i], 16);
        }

        // --> Swap the low bits of the first four numbers with the sixth.
        swapBit(addressNumbers, 3, 5, BIT0);
        // Together with the call above, bits 0-3 of group 5 trade places with one bit each of
        // groups 3, 2, 1 and 0. A swap done twice restores both values, so getEthernetAddress
        // undoes this with the same four calls.
        swapBit(addressNumbers, 2, 5, BIT1);
        swapBit(addressNumbers, 1, 5, BIT2);
        swapBit(addressNumbers, 0, 5, BIT3);

        // --> Flag the max channels by setting bit 8 of one of the numbers.
        int maskedInt;
        // MAC groups are 0-255 and have no bit 8, so adding 256 sets that bit in exactly one of
        // groups 1-4. For example, group 4 of 0xFF with 16 channels becomes 511. Any other
        // maxChannels sets no flag and decodes as 0.
        switch (maxChannels) {
        case 4:
            maskedInt = addressNumbers[1];
            addressNumbers[1] = maskedInt + BIT8;
            break;

        case 8:
            maskedInt = addressNumbers[2];
            addressNumbers[2] = maskedInt + BIT8;
            break;

        case 12:
            maskedInt = addressNumbers[3];
            addressNumbers[3] = maskedInt + BIT8;
            break;

        case 16:
            maskedInt = addressNumbers[4];
            addressNumbers[4] = maskedInt + BIT8;
            break;
        }

        // --> Last number is a random value.
        addressNumbers[6] = rand.nextInt(255);

        // --> Flag dialup users.
        if (dialup) {
            // Bit 8 of group 0 marks a dialup code, and every decoder tests it before reading the
            // other groups.
            addressNumbers[0] += 256;

            // --> Swap the last number around
            int numberZero = addressNumbers[6];
            // The random group and group 4 trade places, taking any 16-channel flag into group 6.
            // The decoders swap them back only when bit 8 of group 0 is set.
            addressNumbers[6] = addressNumbers[4];
            addressNumbers[4] = numberZero;
        }

        // --> Format the numbers with leading zeroes. The code
        // --> must always be 21 digits long.
        StringBuffer code = new StringBuffer();
        // No group exceeds 511, so the "000" pattern always yields three digits: 5 becomes "005"
        // and 511 stays "511".
        for (int i = 0; i < addressNumbers.length; i++) {
            code.append(formatter.format(addressNumbers[i]));
        }

        // --> reverse the digits
        StringBuffer reverseCode = code.reverse();

        // The digit string is reversed as a whole, so "255006" is returned as "600552".
        // getAddressNumbers reverses it again before splitting.
        return reverseCode.toString();
    }

    /**
     * Dump numbers to the consol screen.
     * 
     * @param addressNumbers
     *            are the numbers to dump.
     */
    private void printAddressNumbers(int[] addressNumbers) {
        for (int i = 0; i < addressNumbers.length; i++) {
            System.out.print(addressNumbers[i] + ",");
        }
        System.out.println("");
    }

    /**
     * Swap the bits between two numbers
     * 
     * @param numbers
     *            - numbers to swap bits to
     * @param firstIndex
     *            - the number to swap number to
     * @param secondIndex
     *            - the number to swap number from
     * @param bit
     *            - can be one of BIT0,BIT1,BIT2 etc
     */
    public static void swapBit(int[] numbers, int firstIndex, int secondIndex,
            int bit) {

        // Both bits are read before either number is written. The bit argument must be a
        // single-bit mask, so clearing and adding acts as a plain exchange. For example, with
        // BIT0, numbers 1 and 0 become 0 and 1.
        int val2Bit = numbers[secondIndex] & bit;
        int val1Bit = numbers[firstIndex] & bit;
        numbers[secondIndex] = (numbers[secondIndex] & ~bit) + val1Bit;
        numbers[firstIndex] = (numbers[firstIndex] & ~bit) + val2Bit;
    }

    /**
     * Is a code valid for the given hardware address?
     * 
     * @param code
     *            - the code to check
     * @param ethernetAddress
     *            - the hardware address of the pc/telephone
     * @param maxChannels
     *            - the number of channels wanted. Must not be more than the
     *            max channels in the code.
     * @param dialup
     *            - must be true for a dialup user.
     * @return true if the code is valid otherwise false.
     */
    public boolean isValid(String code, String ethernetAddress,
            int maxChannels, boolean dialup) {
        // --> Check the hardware address that goes with this code.
        String providedCode = code;
        // The decoded address is compared with equals. The caller must give upper-case hex, two
        // digits per group and colon separators, just as getEthernetAddress builds it. Unlike the
        // three-argument overload, a null or empty code is not screened first.
        String currentCode = getEthernetAddress(providedCode);
        if (!currentCode.equals(ethernetAddress)) {
            return false;
        }

        // --> Now check the max channels.
        if (maxChannels > getMaxChannels(providedCode)) {
            return false;
        }

        // --> Make sure this is a dialup line?
        if (isDialup(providedCode) != dialup) {
            return false;
        }

        return true;
    }

    /**
     * Is a code valid for the given hardware address?
     * 
     * @param code
     *            - the code to check
     * @param ethernetAddress
     *            - the hardware address of the pc/telephone
     * @param maxChannels
     *            - the number of channels wanted. Must not be more than the
     *            max channels in the code.
     * @return true if the code is valid otherwise false.
     */
    public boolean isValid(String code, String ethernetAddress,
            int maxChannels) {
        // This overload does not check the dialup flag, so dialup and LAN codes both pass.
        if ((code == null) || (code.equals(""))) {
            return false;
        }

        // --> Check the hardware address that goes with this code.
        String currentCode = getEthernetAddress(code);
        if (!currentCode.equals(ethernetAddress)) {
            return false;
        }

        // --> Now check the max channels.
        if (maxChannels > getMaxChannels(code)) {
            return false;
        }

        return true;
    }

    /**
     * @param code
     *            - grab the max number of channels from the code
     * @return 4, 8, 12 or 16, or 0 if none is encoded.
     */
    public int getMaxChannels(String code) {
        int[] addressNumbers = getAddressNumbers(code);

        // Undo the dialup swap first; otherwise group 4 holds the random value and a 16-channel
        // flag sits unread in group 6.
        if ((addressNumbers[0] & BIT8) > 0) {
            addressNumbers[0] -= 256;

            // --> Swap the last number around
            int numberZero = addressNumbers[6];
            addressNumbers[6] = addressNumbers[4];
            addressNumbers[4] = numberZero;
        }

        int channels = 0;
        // The first flagged group wins, and getCode sets at most one. The random group is below
        // 255 and never carries bit 8.
        if (addressNumbers[1] >= 256) {
            channels = 4;
        } else if (addressNumbers[2] >= 256) {
            channels = 8;
        } else if (addressNumbers[3] >= 256) {
            channels = 12;
        } else if (addressNumbers[4] >= 256) {
            channels = 16;
        }

        return channels;
    }

    /**
     * Is this user a dialup user?
     * 
     * @param code
     *            - the code number
     * @return true if this is a dialup user otherwise false.
     */
    public boolean isDialup(String code) {
        if ((code == null) || (code.equals(""))) {
            return false;
        }
        int[] addressNumbers = getAddressNumbers(code);

        return ((addressNumbers[0] & BIT8) > 0);
    }

    /**
     * Is this user a local lan user?
     * 
     * @param code
     *            - the code number
     * @return true if this is a LAN user otherwise false.
     */
    public boolean isLAN(String code) {
        // A null or empty code counts as LAN, because isDialup returns false for it.
        return !isDialup(code);
    }

    /**
     * @param code
     *            - the code
     * @return the code as the hardware/ethernet address.
     */
    public String getEthernetAddress(String code) {
        // --> Split up into numbers
        int[] addressNumbers = getAddressNumbers(code);

        // Same undo as in getMaxChannels. Group 0 also loses its dialup flag here, so the MAC
        // value is left.
        if ((addressNumbers[0] & BIT8) > 0) {
            addressNumbers[0] -= 256;

            // --> Swap the last number around
            int numberZero = addressNumbers[6];
            addressNumbers[6] = addressNumbers[4];
            addressNumbers[4] = numberZero;
        }

        // --> Drop the top bits off
        addressNumbers[1] = addressNumbers[1] & ~BIT8;
        // Groups 1-4 lose any channel flag before the bits are swapped back. Otherwise a value of
        // 256 or more would print as three hex digits.
        addressNumbers[2] = addressNumbers[2] & ~BIT8;
        addressNumbers[3] = addressNumbers[3] & ~BIT8;
        addressNumbers[4] = addressNumbers[4] & ~BIT8;

        // --> Re-assemble bits
        swapBit(addressNumbers, 3, 5, BIT0);
        swapBit(addressNumbers, 2, 5, BIT1);
        swapBit(addressNumbers, 1, 5, BIT2);
        swapBit(addressNumbers, 0, 5, BIT3);

        // --> Now piece back together again.
        StringBuffer address = new StringBuffer();
        for (int i = 0; i < 6; i++) {
            // Every group is now below 256, so padding gives exactly two upper-case digits,
            // matching the "FF:FF:FF:FF:FF:FF" input form.
            String hexAddr = Integer.toHexString(addressNumbers[i])
                    .toUpperCase();
            if (hexAddr.length() == 1) {
                hexAddr = "0" + hexAddr;
            }

            address.append(hexAddr);
            if (i < 5) {
                address.append(":");
            }
        }

        return address.toString();
    }

    /**
     * Convert the code to the hardware address numbers.
     * 
     * @param code
     *            - 21 digit code string
     * @return the hardware address numbers in the correct order.
     */
    private int[] getAddressNumbers(String code) {
        // --> Reverse and split into groups of three digits.
        StringBuffer buf = new StringBuffer(code).reverse();
        // i moves by 4 each pass (3 here plus the loop increment). For a 21-digit code, colons go
        // in at 3, 7, 11, 15, 19 and 23, leaving seven triples.
        for (int i = 0; i < code.length(); i++) {
            i += 3;
            buf.insert(i, ":");
        }

        // --> Split up into numbers
        String[] numStrings = buf.toString().split(":");
        int[] addressNumbers = new int[7];
        for (int i = 0; i < numStrings.length; i++) {
            // Triples are parsed as decimal, not hex. More than seven triples overflow the array.
            addressNumbers[i] = Integer.parseInt(numStrings[i]);
        }

        return addressNumbers;
    }

    /**
     * Round-trips one address as LAN and as dialup, and prints "Oh Dear!" if the dialup flag
     * decodes wrongly.
     */
    public static void main(String[] args) {
        String hardwareAddress = "00:00:00:00:00:00";
        int channels = 16;
        int[] numbers = new int[] { 2, +1 };

        HardwareAddressEncoder enc = new HardwareAddressEncoder();
        String code = enc.getCode(hardwareAddress, channels, false);
        System.out.println("Code=" + code);
        if (enc.isDialup(code)) {
            System.out.println("Oh Dear!");
        }

        System.out.println("Decoded Address = "
                + enc.getEthernetAddress(code));
        System.out.println("Decoded Max Channels=" + enc.getMaxChannels(code));

        String dialCode = enc.getCode(hardwareAddress, channels, true);
        System.out.println("DialCode=" + dialCode);
        if (!enc.isDialup(dialCode)) {
            System.out.println("Oh Dear!");
        }

        System.out.println("Decoded Address = "
                + enc.getEthernetAddress(dialCode));
        System.out
                .println("Decoded Max Channels=" + enc.getMaxChannels(dialCode));
    }

}
