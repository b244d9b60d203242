/*
 * Decodes a fixed-layout call record from a ByteBuffer: file name, direction flags, channel, date,
 * time, length, number and attribute flags. The fields are read strictly in that order, because
 * each one starts where the previous one ended. read fills the package-visible fields that the
 * getters return; internalCall is not assigned here, so it keeps its default of false.
 * readPascalString is also used by TRCFileHeader for the file title.
 */
package com.talnetix.base.audio.file.os2;

import com.talnetix.tech.util.ByteBuffer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TRCCallInfo {
	private static Logger logger = LoggerFactory.getLogger("com.talnetix.base.recordings");
	
	String originalFileName;

	public void read(ByteBuffer buffer) throws IOException {
		// read the filename
		originalFileName= readPascalString(buffer, 8);
		// Any nonzero byte counts as true, and both flags may be set at once.
		inBoundCall= buffer.get() !=0;
		outBoundCall= buffer.get() !=0;
		// channel
		channelNumber= buffer.getUByte();
		// channels of 128 and above have 128 subtracted
		// and their callLength is halved
		if(channelNumber >= 128) {
			// A raw value of 130 becomes channel 3 with the length halved, and a raw value of 5
			// becomes channel 6.
			channelNumber-= 128;
			fudgeLength= true;
		}else {
			fudgeLength= false;
		}
		// make it 1 based
		channelNumber++;

		// now call date & time
		date.read(buffer);
		time.read(buffer);
		Calendar calendar= Calendar.getInstance();
		// Calendar months are zero-based, so the stored month is reduced by one.
		calendar.set(date.getYear(), date.getMonth()-1, date.getDay(),
					time.getHour(), time.getMinute(), time.getSecond());
		// set() leaves the milliseconds of the current time taken by getInstance, so they are
		// cleared here.
		calendar.set(Calendar.MILLISECOND, 0);
		dateTime= calendar.getTime();

		// callLength
		callLength= buffer.getUInt();
		// The compound *= converts back to long and truncates: 1000 becomes 600, or 500 and then
		// 300 when halved.
		if(fudgeLength) callLength/=2;
		callLength *=.6;
		 
		 
		// CLI
		String number= readPascalString(buffer, 17);
		// The single number goes to the from fields, the to fields or both, depending on
		// direction, and raw and map get the same cleaned value; with neither flag set, all four
		// stay null.
		if(inBoundCall) {
			rawFromCli= cleanupCli(number);
			mapFromCli= cleanupCli(number);
		}
		if(outBoundCall) {
			rawToCli= cleanupCli(number);
			mapToCli= cleanupCli(number);
		}
		// attributes
		attributes= new TRCAttribute(buffer.getUShort());
	}
	

	public static String readPascalString(ByteBuffer buffer, int mSize) {
		// The first byte is the length, but mSize bytes are always consumed so the next field
		// stays aligned. Only min(length, mSize) of them form the string, so a length of 12 with
		// mSize 8 keeps 8 characters. US-ASCII is a charset every Java platform must support.
		short stringSize= buffer.getUByte();
		short maxSize=(short)mSize;
		short checkedStringSize= stringSize < maxSize ? stringSize : maxSize;
		byte string[]= new byte[maxSize];
		buffer.get(string);
		String str=null;
		try {
			str = new String(string, 0, checkedStringSize, "US-ASCII");
		} catch (UnsupportedEncodingException e) {
			// should really never happen
			logger.debug("Unexpected Exception", e);
		}
		return str;
	}
	
	public String toString() {
		StringBuffer buf=new StringBuffer();
		buf.append("originalFileName=");
		buf.append(originalFileName);
		buf.append("\ninBoundCall=");
		buf.append(inBoundCall ? "true" : "false");
		buf.append("\noutBoundCall=");
		buf.append(outBoundCall ? "true" : "false");
		buf.append("\ninternalCall=");
		buf.append(internalCall ? "true": "false");
		buf.append("\nchannelNumber=");
		buf.append(channelNumber);
		buf.append("\nDate=<");
		buf.append(date);
		buf.append(">");
		buf.append("\nTime=<");
		buf.append(time);
		buf.append(">");
		buf.append("\nDateTime=");
		DateFormat format= DateFormat.getDateTimeInstance();
		buf.append(format.format(dateTime));
		buf.append("\ncallLength=");
		buf.append(callLength);
		buf.append("\nrawToCli=");
		buf.append(rawToCli);
		buf.append("\nrawFromCli=");
		buf.append(rawFromCli);
		buf.append("\nmapToCli=");
		buf.append(mapToCli);
		buf.append("\nmapFromCli=");
		buf.append(mapFromCli);
		buf.append("\nattributes=");
		buf.append(attributes.toFullString());
		return buf.toString();
	}

	private String cleanupCli(String cli) {
		StringBuffer str=new StringBuffer();
		// Keeps only digits, '#' and '*': "+44 (20) 1234" becomes "44201234".
		for(int i=0; i < cli.length(); i++) {
			char c= cli.charAt(i);
			if(Character.isDigit(c) || c=='#' || c =='*')
				str.append(c);
		}
		return str.toString();
	}

	public TRCAttribute getAttributes() {return attributes;}

	public long getCallLength() {return callLength;}

	public short getChannelNumber() {return channelNumber;}

	public Date getDateTime() {return dateTime;}

	public boolean isInBoundCall() {return inBoundCall;}

	public String getOriginalFileName() {return originalFileName;}

	public boolean isOutBoundCall() {return outBoundCall;}

	public boolean isInternalCall() {return internalCall;}

	public String getRawToCli() {return rawToCli;}

	public String getRawFromCli() {return rawFromCli;}

	public String getMapToCli() {return mapToCli;}

	public String getMapFromCli() {return mapFromCli;}

	/**
	 * Set by each read; when true, the channel had 128 subtracted and the length was halved.
	 */
	boolean fudgeLength=false;
	
	boolean inBoundCall;
	boolean outBoundCall;
	boolean internalCall;
	
	short channelNumber;
	TRCDate date= new TRCDate();
	TRCTime time= new TRCTime();
	Date dateTime;
	
	long callLength;
	String rawToCli, rawFromCli, mapToCli, mapFromCli;
	TRCAttribute attributes;
}
