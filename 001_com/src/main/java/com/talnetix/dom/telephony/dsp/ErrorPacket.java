/*
 * Carries an error code, board index and description reported by a DSP board. It is filled from a
 * byte buffer by read and can be neither written nor sized. DspProvider logs these while draining
 * pending packets when no channels are licensed.
 */
package com.talnetix.dom.telephony.dsp;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.text.DateFormat;
import java.util.Date;

public class ErrorPacket implements Packet
	{
	private int errorCode;
	private int boardIdx;
	private Date timestamp;
	private String description;	
	
	/**
	 * Starts with code 0, board 0 and an empty description until read fills them.
	 */
	public ErrorPacket(long time)
		{
		errorCode = 0;
		boardIdx = 0;
		description = "";
		timestamp = new Date(time);
		}
	
	/**
	 * The timestamp stays null here.
	 */
	public ErrorPacket(int code, String str, int boardIdx)
		{  
		errorCode = code;
		this.boardIdx = boardIdx;
		description = str;
		}
	
	public int getType()
		{
		return Packet.PK_ERROR;
		}
	
	public int getLength()
		{
		throw new UnsupportedOperationException();
		}
	
	public Date getTimeStamp()
		{
		return timestamp;
		}
	
	public int getErrorCode()
		{
		return errorCode;
		}
	
	public int getBoardIdx()
		{
		return boardIdx;
		}
	
	public String getDescription()
		{
		return description;
		}
	
	public void write(ByteBuffer buffer)
		{
		throw new UnsupportedOperationException();
		}
	
	public void read(ByteBuffer buffer)
		{
		// Code, board index and message length are each one signed byte, in that order.
		errorCode = buffer.get();
		boardIdx = buffer.get();
		
		int msgLen = buffer.get();
		
		if( msgLen > 0 )
			{
			CharBuffer cbuf;

			try
				{
				CharsetDecoder decoder = CharConverter.getInstance().getDecoder();
				// A positive length decodes the rest of the buffer with the shared decoder; a
				// decoding failure gives an empty description.
				cbuf = decoder.decode(buffer);
				description = cbuf.toString();
				}
			catch(Exception e) 
				{
        description = "";
				}
			}
		}
	
	public String toString()
		{
    String time = timestamp == null ? "" : DateFormat.getInstance().format(timestamp);
    return time + " - ERROR: code=" + errorCode + " " + description;
		}
	}
