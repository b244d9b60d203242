package com.dorlatro.license.tral;

/**
 * The following class provides methods to encrypt and decrypt Licence Numbers.  
 * 
 *
 */
public class LicenseNumberEncrypter {

	/**
	 * The serial numbers are encrypted by a certain value being "padded" for the serial number. The value for this
	 * is read from here.
	 */
	private String[] pads = {
	    "0987654321",
	    "1029384756",
	    "7465839201",
	    "1425370698",
	    "7865904312",
	    "5049832761",
	    "9687534021",
	    "8796534210",
	    "3627184950",
	    "0792854163"
	};

	/**
	 * Returns the tens digit of the current millisecond time, always 0 to 9, so it always indexes
	 * pads. A time ending in 4567 gives 6.
	 */
	public static int getRandomPad() {
		String time = Long.toString(System.currentTimeMillis());
		return Integer.parseInt(time.substring(time.length()-2, time.length()-1));				
	}
	
	/**
	 * Encrypt the given String number, expected to contain only digits, returning 
	 * a String with encrypted digits. The encrypted digits are generated using the
	 * pad string. A pad has string digits from 0 thru 9. The program replaces the 
	 * original digits by the position of the pad string that corresponds to the
	 * original value:
	 * <pre>
	 *   Example : The code 0252 will be enciphered in the following way with the pad : 4567890123
	 * 
 	 * Original pad   :  4567890123
     * Wanted Code    :  0252
   	 * Enciphered code:  6818
	 * </pre>

	 * 
	 * 
	 * @param number the String to be encrypted. Must only contain digits in the
	 * range from 0 thru 9.
	 * 
	 * @return The encrypted String
	 */
	public String encryptNumber(String number)
	{
	    StringBuffer encryptedBuffer = new StringBuffer(20);
	    
	    int padNumber = getRandomPad();	// This gives us a pad number to use
	    
	    // Encode the pad number and add it to the front of the output
	    encryptedBuffer.append(padNumber);
	    // Each pad must hold every digit exactly once, so indexOf here and charAt in decryptNumber
	    // are exact inverses.
	    String pad = pads[padNumber];
	    
	    for(int i = 0; i < number.length(); i++)
	    {
	        char c = number.charAt((i));
	        // A character that is not in the pad gives -1, which appends two characters and
	        // lengthens the output.
	        int num = pad.indexOf(c);
	        encryptedBuffer.append(num);
	    }
	    return encryptedBuffer.toString();
	}

	
	/**
	 * Decrypt the given String number, expected to contain only digits. The String is 
	 * expected to have first the pad number and then the list of digits
	 * corresponding to the positions in the pad number of the padded values.
	 * 
	 * @param number The String to be decrypted. Must only contain digits. The first 
	 * element must be a pad number as defined by the extended documentation from 
	 * encryptNumber(String number)
	 * 
	 * @return The decrypted String
	 */
	public String decryptNumber(String number)
	{
	    // First digit is the Pad number
	    int padNumber = number.charAt(0) - '0'; // Assumes UTF coding. 
	    // The first digit picks the pad, so the output is one character shorter than the input.
	    String pad = pads[padNumber];
	    
	    StringBuffer decryptedBuffer = new StringBuffer(20);
	    for(int i = 1; i < number.length(); i++)
	    {
	        int charIndex = number.charAt(i) - '0'; // See above
	        // Every character must be a digit from 0 to 9. Any other character gives an index
	        // outside the pad, and charAt throws.
	        decryptedBuffer.append(pad.charAt(charIndex));
	    }
	    return decryptedBuffer.toString();
	}
}
