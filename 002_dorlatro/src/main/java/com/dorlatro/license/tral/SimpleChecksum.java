package com.dorlatro.license.tral;

import java.util.zip.Adler32;

/**
 * A simple class for calculating the Adler32 value of a String and then converting the calculated value into a
 * String by dropping all the digits except for the last two and returning the remaining value as a String.  
 *
 */
public class SimpleChecksum {

	/**
	 * The Adler32 class used to make the check
	 */
	private Adler32 adler = new Adler32 ();

	
	/**
	 * Do the checksum calculation for the given String
	 * 
	 * @param str the String to do the check on
	 * @return The last two digits (characters) of the checksum calculation of
	 * the given String.
	 */
	public String get(String str)
	{
		// adler keeps state between calls, so it is reset to make each result depend only on str.
		adler.reset();
		
		adler.update(str.getBytes());
		
		String checkSum = Long.toString(adler.getValue());
		
		// For non-empty input the Adler32 value is at least 65537, so two digits exist. Empty
		// input gives 1, and substring throws.
		return checkSum.substring(checkSum.length()-2);
	}
	
}
