package com.talnetix.tech.util;

/**
 * Simple hexadecimal address encrypter that preforms 3 tasks within the
 * routine; it reverses the address, adds X number to each character and 
 * finally it inserts separator characters at intervals. 
 * All operations are reversible in decrypt().
 */

public class SimpleHexAddressEncrypter
{
    public static SimpleHexAddressEncrypter getInstance()
    {
        return sInstance;
    }
    
    
    public String encrypt(String original)
    {
        // Stripping non-alphanumerics first removes the colons; "00:05:FF:00:A9:52" becomes
        // "0005FF00A952" before reversing.
        String result = removeJunk(original);
        result = reverse(result);
        // With OFFSET 17, '0'..'9' become 'A'..'J' and 'A'..'F' become 'R'..'W', so every shifted
        // hex digit is still a letter and survives removeJunk in decrypt.
        result = addOffset(result, OFFSET);
        // The example address encrypts to "CFJR AAWW FAAA"; the spaces are removed again by
        // decrypt.
        result = addChar(result, 4, ' ');
        return result;
    }
    
    
    public String decrypt(String encrypted)
    {
        // Steps run in reverse order: strip separators, undo the reversal, subtract the offset,
        // then regroup.
        String result = removeJunk(encrypted);
        result = reverse(result);
        result = addOffset(result, -OFFSET); // note minus
        // Output matches the original only if it was written as colon-separated pairs;
        // "0005FF00A952" as input comes back as "00:05:FF:00:A9:52".
        result = addChar(result, 2, ':'); // colon between each pair of hex digits
        return result;
    }
    
    
    /**
     * Same as decrypt but without separators, e.g. "0005FF00A952".
     */
    public String decryptNoColons(String encrypted)
    {
        String result = removeJunk(encrypted);
        result = reverse(result);
        result = addOffset(result, -OFFSET);
        return result;
    }


    /**
     * Converts the original string into a modified digest string by adding 
     * the specified offset to the characters
     * @param original String to convert.
     * @param offset   Number by which to add to the char value.
     * @return         String with the offset added to each of it's characters
     */
    private static String addOffset(String original, int offset)
    {
        int len = original.length();
        StringBuffer dest = new StringBuffer(len);
        for (int i = 0; i < len; i++)
        {
            char c = original.charAt(i);
            // The char cast keeps only 16 bits, so a sum outside the char range wraps.
            dest.append((char) (c + offset));
        }
        return dest.toString();
    }
    
    
    private static String reverse(String string)
    {
        StringBuffer sb = new StringBuffer(string);
        return sb.reverse().toString();
    }
    
    
    /**
     * Removes all characters from the string that are not 
     * alphanumeric.
     * @param string
     * @return
     */
    private static String removeJunk( String string )
    {
        int len = string.length();
        StringBuffer dest = new StringBuffer(len);
        for (int i = 0; i < len; i++)
        {
            char c = string.charAt(i);
            if ( Character.isLetterOrDigit(c) )
            {
                dest.append(c);
            }
        }
        return dest.toString();
    }


    /**
     * Adds a specified character at intervals to the
     * original string.
     * @param original String to be "punctuated"
     * @param step Interval at which to insert said character
     * @param chrToAdd Character to add.
     * @return Original string, now broken up with formatting characters.
     */
    private static String addChar(String original, int step, char chrToAdd)
    {
        int len = original.length();
        StringBuffer dest = new StringBuffer(len);
        for (int i = 0; i < len; i++)
        {
            char c = original.charAt(i);
            // The separator goes before every step-th char, never at the start or end; step 2 on
            // "ABCDEF" gives "AB:CD:EF".
            if ( (i != 0) && (i % step == 0) )
            {
                dest.append(chrToAdd);
            }
            dest.append(c);
        }
        return dest.toString();
    }
    
    
    public static void main( String args[] )
    {
        String original = "00:05:FF:00:A9:52";
        
        System.out.println( "original = " + original );
        String enc = getInstance().encrypt( original );
        System.out.println( "Encrypted=" + enc );
        String unenc = getInstance().decrypt( enc );
        System.out.println( "Unencrypted=" + unenc );
        if ( original.equals( unenc ) )
        {
            System.out.println( "success");  
        }
    }
    
    
    private static final int OFFSET = 17;     // adds this value to each char in the String
    
    private static SimpleHexAddressEncrypter sInstance = new SimpleHexAddressEncrypter(); 
}
