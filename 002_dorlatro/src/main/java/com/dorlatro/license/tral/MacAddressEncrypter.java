package com.dorlatro.license.tral;

/**
 * MacAddressEncrypter is a simple way of encrypting a MAC address.
 * Steps:
 * <pre>
 * 1. Remove junk
 * 2. Reverse the order of the mac address
 * 3. Offset the values (adding a +17 on each char) 
 * 4. Add a space every 4 chars.
 * </pre>
 *
 */
public class MacAddressEncrypter {
	
	/**
	 * The value used as an offset to any of the chars.
	 */
	private static final int OFFSET = 17;
	
	/**
	 * Removes all spaces and any form of separator that is not alpha numeric
	 * in the given string.
	 * @param string The string to which any junk is to be removed.
	 * @return The cleaned string.
	 */
	private String removeJunk(String string)
	{
		// Keeps only letters and digits, so "00:1A" becomes "001A". decrypt relies on this to drop
		// the spaces that encrypt inserts.
		int len = string.length();
	    StringBuffer dest = new StringBuffer(len);
	    for(int i = 0; i < len; i++)
	    {
	    	char c = string.charAt(i);
	    	if(Character.isLetterOrDigit(c)) 
	    		dest.append(c);
	    }
	    return dest.toString();
	}
	
	/**
	 * Reverses a the given string (i.e. 1234567890 becomes 0987654321)
	 * @param string The string to reverse
	 * @return The reversed string
	 */
	private String reverse(String string)
	{
		StringBuffer sb = new StringBuffer(string);
		return sb.reverse().toString();
	}
	
	/**
	 * Adds a given integer offset to all the chars of the given String.
	 * @param original
	 * @param offset
	 * @return The offset string
	 */
	private String addOffset(String original, int offset)
	{
		int len = original.length();
	    StringBuffer dest = new StringBuffer(len);
	    for(int i = 0; i < len; i++)
	    {
	    	char c = original.charAt(i);
	    	// With offset 17, digits become 'A' to 'J' and 'A' to 'F' become 'R' to 'W'. All
	    	// results are letters, so they survive removeJunk in decrypt, and subtracting 17
	    	// restores them.
	    	dest.append((char)(c+offset));
	    }
	    return dest.toString();
	}
	
	/**
	 * Adds a given character at a given number of length.
	 * @param original The original string to add the character too
	 * @param step Each {@code step} chars a chrToAdd is added to the string.
	 * @param chrToAdd The character to add to the string.
	 * @return The transformed string.
	 */
	private String addChar(String original, int step, char chrToAdd)
	{
		int len = original.length();
	    StringBuffer dest = new StringBuffer(len);
	    for(int i = 0; i < len; i++)
	    {
	    	char c = original.charAt(i);
	    	// A separator goes before every nonzero multiple of step, never at either end. Twelve
	    	// characters with step 4 give "xxxx xxxx xxxx".
	    	if(i != 0 && i%step == 0) dest.append(chrToAdd);
	    	dest.append(c);
	    }
	    return dest.toString();
	}
	
	
	/**
	 * Runs the encryption on the given string and returns the result of the
	 * encryption.
	 * @param original The string to encrypt.
	 * @return The result of the encryption.
	 */
	public String encrypt(String original)
	{
		// Worked example: "00:1A" becomes "001A", reversed is "A100", and after the offset it is
		// "RBAA". Four characters get no space.
		String str;
		
		str = removeJunk(original);		// Remove junk
		str = reverse(str);				// Reverse
		str = addOffset(str, OFFSET);	// Apply Offset
		str = addChar(str, 4, ' ');		// Add a space
		
		return str;
	}
	
	/**
	 * Runs the decryption on the given string and returns the result of the
	 * decryption (the inverse operation).
	 * @param encrypted The string to decrypt.
	 * @return The result of the decryption.
	 */
	public String decrypt(String encrypted)
	{
		// Undoes encrypt in reverse order: "RBAA" reversed is "AABR", minus 17 it is "001A", and
		// with colons every two characters it is "00:1A".
		String str;
		
		str = removeJunk(encrypted);	// Remove junk
		str = reverse(str);				// Reverse
		str = addOffset(str, -OFFSET);	// Apply Offset
		str = addChar(str, 2, ':');		// Add a :
		
		return str;
	}
}
