/*
 * Holds the DTMF digits reported for one DSP line. It is filled only by reading a byte buffer and
 * can't be written. toString formats its time, line and digits.
 */
package com.talnetix.dom.telephony.dsp;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.text.DateFormat;
import java.util.Date;

public class DtmfPacket implements Packet
	{
	private int channel;
	private long timeStamp;
	private String digits;
	
	/**
	 * Digits start empty and the channel stays 0 until read fills them.
	 */
	public DtmfPacket(long time)
		{
		digits = "";
		timeStamp = time;
		}
	
	/**
	 * The timestamp and channel stay 0.
	 */
	public DtmfPacket(String str)
		{
		digits = str;
		}
	
	public int getType()
		{
		return Packet.PK_DTMF;
		}
	
	public int getLength()
		{
		return digits.length();
		}
	
	public long getTimeStamp()
		{
		return timeStamp;
		}
	
	public int getChannel()
		{
		return channel;
		}
	
	public String getDigits()
		{
		return digits;
		}
	
	public void write(ByteBuffer buffer)
		{
		throw new UnsupportedOperationException();
		}
	
	public void read(ByteBuffer buffer)
		{
		// A single unsigned byte, so values above 127 stay positive.
		channel = buffer.get() & 0xFF;
		
		// The count is read as a signed byte; when it is 0 or less, the digits keep their current
		// value.
		int digitCnt = buffer.get();
		
		if( digitCnt > 0 )
			{
			CharBuffer cbuf;

      try 
      	{
        // Decodes the remaining buffer with the shared decoder; any decoding failure leaves the
        // digits empty.
        CharsetDecoder decoder = CharConverter.getInstance().getDecoder();
        cbuf = decoder.decode(buffer);
        digits = cbuf.toString();
      	} 
      catch(Exception e) 
      	{
        digits = "";
      	}
			}
		}
	
	public String toString()
		{
    String time = DateFormat.getInstance().format(new Date(timeStamp));
    return time + " - DTMF: DSP ch=" + channel + " " + digits;
		}
	}
