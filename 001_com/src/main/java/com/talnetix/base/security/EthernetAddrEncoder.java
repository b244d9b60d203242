package com.talnetix.base.security;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * This class is used to generate and/or parse an activation code that encodes
 * a hardware address and a number of channels.
 *
 */
public class EthernetAddrEncoder
{
	/**
	 * Index 8 in "aa:bb:cc:dd:ee:ff" is the colon after the third byte, so inserting ":29" there
	 * gives "aa:bb:cc:29:dd:ee:ff".
	 */
	private static int CHANNEL_INSERT_INDEX = 8;
	/**
	 * Seven groups of three decimal digits: six address bytes plus the channel group.
	 */
	private static int LENGTH_OF_CODE=21;       
	private static int ADDED_DIALUP_CH=30;	
	private static int  ADDED_NUMBER_TO_ETHERNET_ADDRESS=13;
	private static int  DIALUP_NUMBER_TO_ETHERNET_ADDRESS=46;
	

	/**
	 *  Get the activation code for a give Ethernet address and number of channels.
	 * 
	 * @param ethernetAddress - Hardware address specified as aa:bb:cc:dd:ee:ff.
	 * @param numberOfChannels - Number of channels.
	 * @return The activation code.
	 */
	public String getCode(String ethernetAddress,int numberOfChannels)  
	{
		/* The channel number is inserted into the address, the string is reversed,
		 * and every group is written as three decimal digits.
		 */
		StringBuffer buf = new StringBuffer(ethernetAddress);
		String patternStr = ":";

		// Every group becomes exactly three digits. The largest value is 0xFF + 46 = 301, which
		// fits.
		NumberFormat formatter = new DecimalFormat("000");
		
		// Insert channel number
		buf.insert(EthernetAddrEncoder.CHANNEL_INSERT_INDEX, 
				   ":" + this.convertNumbers(numberOfChannels));
		// This reverses characters, not groups, so each two-digit group is also flipped.
		// "aa:bb:cc:29:dd:ee:ff" becomes "ff:ee:dd:92:cc:bb:aa". Decoding reads the channel as two
		// decimal digits, so numberOfChannels + 13 must stay two digits, which allows up to 86
		// channels.
		buf.reverse();
		
		String addressAndChannel = buf.toString();
		String[] changedAddress = addressAndChannel.split(patternStr);
		/* convert decimal, return a string */
		String convertedCode = "";
		for(int i = 0; i < changedAddress.length;i++)
		{
			// Each group is read as hex plus 13. With 16 channels, "92" gives 0x92 = 146, which is
			// written as "159". The byte "52", reversed to "25", gives 0x25 = 37 and becomes
			// "050".
			int transformedNumber = this.convertNumbers(Integer.parseInt(changedAddress[i],16));
			convertedCode += formatter.format(transformedNumber );
		}
		return convertedCode ;

	}
	
	public String getDialupCode(String ethernetAddress,int numberOfChannels)  
	{
		/* The offset channel number is inserted into the address, the string is reversed,
		 * and every group is written as three decimal digits.
		 */
		StringBuffer buf = new StringBuffer(ethernetAddress);
		String patternStr = ":";
		NumberFormat formatter = new DecimalFormat("000");
		// With 16 channels the inserted group is 16 + 30 + 46 = 92. It must stay two digits, which
		// allows up to 23 channels.
		numberOfChannels = numberOfChannels+ ADDED_DIALUP_CH ;
		// Insert number of channel
		buf.insert(EthernetAddrEncoder.CHANNEL_INSERT_INDEX, 
				   ":" + this.dialupConvertNumbers(numberOfChannels));
		buf.reverse();
		
		String addressAndChannel = buf.toString();
		String[] changedAddress = addressAndChannel.split(patternStr);
		
		/* convert decimal, then return a string */
		
		String convertedCode = "";
		for(int i = 0; i<changedAddress.length;i++)
		{
			int transformedNumber = this.dialupConvertNumbers(Integer.parseInt(changedAddress[i],16));
						convertedCode += formatter.format(transformedNumber);
		}
		return convertedCode;

	}

	private int convertNumbers(int numbers) 
	{
		numbers = numbers + ADDED_NUMBER_TO_ETHERNET_ADDRESS ;	
		return numbers;
	}

	private int reverseNumbers(int numbers) 
	{
		numbers = numbers - ADDED_NUMBER_TO_ETHERNET_ADDRESS;	
		return numbers;
	}

	private int dialupConvertNumbers(int numbers) 
	{
		numbers = numbers + DIALUP_NUMBER_TO_ETHERNET_ADDRESS;
		return numbers;
	}
	
	private int dialupReverseNumbers(int numbers) 
	{
		numbers = numbers - DIALUP_NUMBER_TO_ETHERNET_ADDRESS;
		return numbers;
	}

	/**
	 * Get the Ethernet address contained the activation code.
	 * @param code The given activation code.
	 * @return Ethernet address.
	 */
	public String getEthernetAddress(String code)
	{        
		// A key that fails the dialup check, including one of the wrong length, is decoded as a
		// plain code.
		if(this.isDialup(code))
		{
			return this.getDialupEthernetAddress(code);
		}
		
		String addressAdd = this.getTransformedChannelAndAddress(code);
		StringBuffer bufBack = new StringBuffer(addressAdd);
		
		if(bufBack != null)
		{
			// Removes the channel group and its colon. Chars 9 to 11, e.g. "29:", are cut, so
			// "AA:BB:CC:29:DD:EE:FF" becomes "AA:BB:CC:DD:EE:FF".
			bufBack.replace(CHANNEL_INSERT_INDEX+1, CHANNEL_INSERT_INDEX+4,"");
		}  
		String ethernetAddress = bufBack.toString();
		return ethernetAddress;

	}

	private String getDialupEthernetAddress(String dialupCode) 
	{       
		String addressAdd = this.getDialupTransformedChannelAndAddress(dialupCode);
		
		StringBuffer bufBack = new StringBuffer(addressAdd);
		
		if(bufBack != null)
		{
			bufBack.replace(CHANNEL_INSERT_INDEX+1, CHANNEL_INSERT_INDEX+4,"");
		}  
		String ethernetAddress = bufBack.toString();
		return ethernetAddress;

	}
	
	private String getTransformedChannelAndAddress(String ethernetAddressAndChannel)
	{   		
		StringBuffer buf = new StringBuffer(ethernetAddressAndChannel);
		String patternStr = ":";
		
		// Splits the 21 digits into seven groups of three. Each insert shifts the rest right, and
		// the bound uses the original length, so colons land at 3, 7, 11, 15, 19 and 23.
		for(int i = 0;i<ethernetAddressAndChannel.length();i++)
		{
			i=i+3;
			buf.insert(i,":");
		}    		
		String addressAndChannel = buf.toString();
		String[] changedAddress = addressAndChannel.split(patternStr);
		ethernetAddressAndChannel = this.reverseEthernetAddress(changedAddress);
		
		// Integer.toString gives lower-case hex, so the result is upper-cased. An equals
		// comparison against it matches only an upper-case address.
		return ethernetAddressAndChannel.toUpperCase();
	}

	/**
	 * Get the transformed hardware address from the given string
	 *
	 * @param ethernetAddressAndChannel The hardware address string
	 * @return The transformed address 
	 * 
	 */


	public String getDialupTransformedChannelAndAddress(String ethernetAddressAndChannel)
	{   		
		StringBuffer buf = new StringBuffer(ethernetAddressAndChannel);
		String patternStr = ":";
		
		for(int i = 0;i<ethernetAddressAndChannel.length();i++)
		{
			i=i+3;
			buf.insert(i,":");
		}    		
		String addressAndChannel = buf.toString();
		String[] changedAddress = addressAndChannel.split(patternStr);
		ethernetAddressAndChannel = this.reverseDialupEthernetAddress(changedAddress);
		
		return ethernetAddressAndChannel.toUpperCase();
	}

	/**
	 * Get the reverse hardware address. We reverse the bytes that
	 * originate from the supplied hardware address.
	 * 
	 * @param changedAddress Given hardware address
	 * 
	 * @return String containing the reversed hardware address
	 */

	public String reverseDialupEthernetAddress(String[] changedAddress)
	{
		String ethernetAdd="";
		String addressTransforemd="";
		for(int i = 0; i<changedAddress.length;i++)
		{
			// Groups are read as decimal here, the inverse of formatting hex plus offset when the
			// code was built.
			int dialupReversedNumber=this.dialupReverseNumbers(Integer.parseInt(changedAddress[i]));
			ethernetAdd = Integer.toString(dialupReversedNumber,16);
			// Restores a dropped leading zero, so 0x05 gives "5" and becomes "05". Each byte stays
			// two hex digits before the string is reversed back.
			if((ethernetAdd.length()%2)!=0)
			{
				ethernetAdd = "0"+ethernetAdd;
			}
			addressTransforemd += ethernetAdd ;
		}
		StringBuffer bufBack = new StringBuffer(addressTransforemd);
		// Undoes the character reversal from encoding. Colons inserted at 2, 5, 8 and so on
		// rebuild the "aa:bb" form.
		bufBack = bufBack.reverse();

		for(int i = 0;i<(bufBack.length()-2);i++)
			{
				i=i+2;
                bufBack.insert(i,":");
			}
		
	    String ethernetAddressAndChannel = bufBack.toString();
		return ethernetAddressAndChannel;
	}
	
	/**
	 * Return a string containing the string form of the inverted bytes that
	 * make up the hardware address.
	 * 
	 * 
	 * @param changedAddress
	 * 
	 * @return - String form of the reversed hardware address.
	 */
	public String reverseEthernetAddress(String[] changedAddress)
	{
		String ethernetAdd="";
		String addressTransforemd="";
		for(int i = 0; i<changedAddress.length;i++)
		{
			int reversedNumber=this.reverseNumbers(Integer.parseInt(changedAddress[i]));
			ethernetAdd = Integer.toString(reversedNumber,16);
			if((ethernetAdd.length()%2)!=0)
			{
				ethernetAdd = "0"+ethernetAdd;
			}
			addressTransforemd += ethernetAdd ;
		}
		StringBuffer bufBack = new StringBuffer(addressTransforemd);
		bufBack = bufBack.reverse();

		for(int i = 0;i<(bufBack.length()-2);i++)
			{
				i = i+2;
                bufBack.insert(i,":");
			}
		
	    String ethernetAddressAndChannel = bufBack.toString();
		return ethernetAddressAndChannel;
	}

	/**
	 * Get the number of recorded channels for the given activation code.
	 *
     * @param code the activation code.
	 * 
	 * @return The number of recorded channels.
	 */
	public int getChannels(String code)
	{
		String ethernetAddressAndChannel = this.getTransformedChannelAndAddress(code);
		// The channel group follows the third byte at chars 9 and 10 and is read as decimal, so
		// "29" gives 29 - 13 = 16.
		String validChannel = ethernetAddressAndChannel.substring(CHANNEL_INSERT_INDEX+1, CHANNEL_INSERT_INDEX+3);
		int channels = 0;
		try
		{
			// A channel group that is not a number leaves the result at 0.
			channels = this.reverseNumbers(Integer.parseInt(validChannel));
		}
		catch(NumberFormatException nfe)
		{
		}

		return channels;

	}

	public int getDialupChannels(String dialupCode)
	{
		String ethernetAddressAndChannel = this.getDialupTransformedChannelAndAddress(dialupCode);
		String validChannel = ethernetAddressAndChannel.substring(CHANNEL_INSERT_INDEX+1, CHANNEL_INSERT_INDEX+3);
		int channels=0;
		try
		{
			channels = this.dialupReverseNumbers(Integer.parseInt(validChannel));
			// "92" gives 92 - 46 - 30 = 16.
			channels=channels-ADDED_DIALUP_CH;
		}
		catch(NumberFormatException nfe)
		{
		}
		return channels;
	}
	
	/**
	 * Checks if the information given in the parameters matches the
	 * embedded encoded information in the supplied activation code.
	 * 
	 * @param code The supplied activation code.
	 * @param ethernetAddress You must supply the hardware address associated with the Drn.
	 * @param numberOfChannels You must supply all the parameters. No
	 * information is inferred from the supplied Drn.
	 * 
	 * @return true if the activation code is for the given hardware address
	 * and for at least the given number of channels. false is the activation key
	 * is not valid.
	 */
	public boolean isValid(String code, String ethernetAddress,int numberOfChannels)
	{ 
		if(this.isDialup(code))
		{
			return this.isDialupValid(code, ethernetAddress, numberOfChannels);
		}
		
		// A code for more channels than requested is also accepted. In that case the address
		// comparison ignores case.
		if((this.getChannels(code)== numberOfChannels && this.getEthernetAddress(code).equals(ethernetAddress))
				|| (this.getChannels(code)>= numberOfChannels 
				     && this.getEthernetAddress(code).equalsIgnoreCase(ethernetAddress)))
				      
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean isDialupValid(String dialupCode, String ethernetAddress,int numberOfChannels)
	{ 
		// A null code, or one whose length is not 21, is rejected before decoding.
		if(dialupCode == null || dialupCode.length() != LENGTH_OF_CODE)
		{
			System.out.println("Code incorrect");
			return false;
		}		
		if((this.getDialupChannels(dialupCode) == numberOfChannels 
				&& this.getDialupEthernetAddress(dialupCode).equals(ethernetAddress))
				|| (this.getDialupChannels(dialupCode)>= numberOfChannels 
				     && this.getDialupEthernetAddress(dialupCode).equalsIgnoreCase(ethernetAddress)))
				      
		{
			
			return true;
		}
		else
		{
			
			return false;
		}
	}
	
	public boolean isDialup(String activationKey)
	{
		// A null or wrongly sized key counts as not dialup, so getEthernetAddress and isValid fall
		// back to plain decoding.
		if(activationKey == null || activationKey.length() != LENGTH_OF_CODE)
		{
			System.out.println("Code is invalied");
			return false;
		}
		// This call is outside the try below, so a group that is not decimal throws
		// NumberFormatException to the caller.
		String dialupAddressAndChannel = 
			this.getDialupTransformedChannelAndAddress(activationKey);
		
		String validChannel = dialupAddressAndChannel.substring(CHANNEL_INSERT_INDEX+1, CHANNEL_INSERT_INDEX+3);
		int channels = 0;
		int actualNumberOfCh=0;
		try
		{
			channels = this.dialupReverseNumbers(Integer.parseInt(validChannel));
			actualNumberOfCh=channels-ADDED_DIALUP_CH;
			// Decoded with the dialup offsets, a key counts as dialup only if it yields at least 4
			// channels.
			if(actualNumberOfCh<4)
			{
				return false;
			}
			if((channels>=(ADDED_DIALUP_CH+actualNumberOfCh)) && (actualNumberOfCh==(channels -ADDED_DIALUP_CH)))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		catch(NumberFormatException nfe)
		{
		}	
		return false;
	}

	/**
	 *  Just for testing.
	 */
	public static void main(String[] args)
	{
		// Self-check. It encodes this sample address with 16 channels in both forms, then prints
		// the decoding and validation results at 16, 12, 8 and 4 channels.
		String HardwareAddress = "00:05:FF:00:A9:52";
		int channels = 16;
		EthernetAddrEncoder encoder = new EthernetAddrEncoder();	

		String code = encoder.getCode(HardwareAddress, channels);	

		System.out.println("Entered EthernetAddress is          "+HardwareAddress);
		System.out.println("Selected Number of Channnel is       "+channels);
		System.out.println("Ethernet Activation Code is "+code );        
		
		String dialupCode = encoder.getDialupCode(HardwareAddress,channels);
		System.out.println("dialup Activation key     is "+dialupCode );
		
		if(encoder.isDialup(dialupCode))
		{
			System.out.println("Entered dialup key and This is dialup activation key ");
		}
		else
		{
			System.out.print("Entered ehternet code and This is not a dialup key ");
		}
		if (encoder.getDialupChannels(dialupCode) == channels)
		{
			System.out.println("dialup Channel ls Correct");
		}

		if(encoder.getDialupEthernetAddress(dialupCode).equalsIgnoreCase(HardwareAddress))
		{
			System.out.println("dialup Ethernet Address is correct");
		}
		
		if (encoder.isDialupValid(dialupCode, HardwareAddress, 16))
		{
			System.out.println(" dialup 16 Valid");
		}
		else
		{
			System.out.println(" dialup 16 Stuffed up");
		}
		
		if (encoder.isDialupValid(dialupCode, HardwareAddress, 12))
		{
			System.out.println(" dialup 12 Valid");
		}
		else
		{
			System.out.println(" dialup 12 Stuffed up");
		}
		
		if (encoder.isDialupValid(dialupCode, HardwareAddress, 8))
		{
			System.out.println("  dialup 8 Valid");
		}
		else
		{
			System.out.println("dialup 8 Stuffed up");
		}
		
		if (encoder.isDialupValid(dialupCode, HardwareAddress, 4))
		{
			System.out.println(" dialup 4 Valid");
		}
		else
		{
			System.out.println(" dialup 4 Stuffed up");
		}
		
		
		if (encoder.getChannels(code) == channels)
		{
			System.out.println("Etherenet Channel ls Correct");
		}

		if(encoder.getEthernetAddress(code).equalsIgnoreCase(HardwareAddress))
		{
			System.out.println("Ethernet Address is correct");
		}
		
		if (encoder.isValid(code, HardwareAddress, 16))
		{
			System.out.println(" 16 Valid");
		}
		else
		{
			System.out.println(" 16 Stuffed up");
		}
		
		if (encoder.isValid(code, HardwareAddress, 12))
		{
			System.out.println(" 12 Valid");
		}
		else
		{
			System.out.println(" 12 Stuffed up");
		}
		
		if (encoder.isValid(code, HardwareAddress, 8))
		{
			System.out.println(" 8 Valid");
		}
		else
		{
			System.out.println(" 8 Stuffed up");
		}
		
		if (encoder.isValid(code, HardwareAddress, 4))
		{
			System.out.println(" 4 Valid");
		}
		else
		{
			System.out.println(" 4 Stuffed up");
		}
		
	}
}
