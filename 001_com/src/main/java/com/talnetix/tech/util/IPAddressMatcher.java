package com.talnetix.tech.util;

import java.util.regex.Pattern;

/**
 * Checks for a dotted decimal IPv4 address such as 192.0.2.10.
 */
public class IPAddressMatcher
{
    private static final String OCTET = "(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])";

    private static final Pattern IP_ADDRESS =
        Pattern.compile(OCTET + "\\." + OCTET + "\\." + OCTET + "\\." + OCTET);


    /** @return true if the text is four decimal octets separated by dots; false for null */
    public static boolean isIPAddress(String address)
    {
        if (address == null)
        {
            return false;
        }
        return IP_ADDRESS.matcher(address.trim()).matches();
    }
}
