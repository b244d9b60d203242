/*
 * Holds the start and end time, audio packet rate and codec of one stream in a TRC file. Both
 * write methods emit the same field order that read consumes, so read restores what either wrote.
 */
package com.talnetix.base.audio.file;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stream related infos of a TRC file summary.
 */
public class StreamInfoSummary
{
	private int audioPacketRate;
	private long startTime, endTime;
    private String codec;
	public StreamInfoSummary(
		long startTime,
		long endTime,
		int audioPacketRate,
        String codec)  
	{
		this.startTime = startTime;
		this.endTime = endTime;
		this.audioPacketRate = audioPacketRate;
        this.codec = codec;

	}

	/**
	 * Layout is 8-byte start, 8-byte end, 4-byte rate, then writeUTF's 2-byte length and modified
	 * UTF-8 bytes; a four-character ASCII codec makes 26 bytes. Codec must be non-null for
	 * writeUTF.
	 */
	public void write(RandomAccessFile rs) throws IOException
	{
		rs.writeLong(startTime);
		rs.writeLong(endTime);
		rs.writeInt(audioPacketRate);
        rs.writeUTF( codec );
	}

	public void write(DataOutputStream rs) throws IOException
	{
		rs.writeLong( startTime);
		rs.writeLong( endTime);
		rs.writeInt( audioPacketRate);
        rs.writeUTF( codec);
	}

	/**
	 * Fields must be read in exactly the order write puts them; a short file ends in EOFException
	 * from the RandomAccessFile reads.
	 */
	public static StreamInfoSummary read(RandomAccessFile rs) throws IOException
	{
		long startTime = rs.readLong();
		long endTime = rs.readLong();
		int audioPacketRate = rs.readInt();
        String codec = rs.readUTF();

		return new StreamInfoSummary(startTime, endTime, audioPacketRate,codec);
	}

/** 
* Gets the codec name (in Audio Encoder names). 
* @return the codec 
*/ 
public String getCodec() 
{ 
 return codec; 
} 

/** 
* Sets the codec name (in Audio Encoder names). 
* @param codec the new codec 
*/ 
public void setCodec(String codec) 
{ 
this.codec = codec; 
} 

	public long getEndTime()
	{
		return endTime;
	}

	public void setEndTime(long endTime)
	{
		this.endTime = endTime;
	}

	public long getStartTime()
	{
		return startTime;
	}

	public void setStartTime(long startTime)
	{
		this.startTime = startTime;
	}

	public int getAudioPacketRate()
	{
		return audioPacketRate;
	}

	public void setAudioPacketRate(int audioPacketRate)
	{
		this.audioPacketRate = audioPacketRate;
	}

	/**
	 * Both ends are inclusive: with start 1000 and end 2000, time 2000 is still active.
	 */
	public boolean isActive(long time)
	{
		return startTime <= time && endTime >= time;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Stream {");
		sb.append("codec = " + codec);
		sb.append(", rate = " + audioPacketRate);
		sb.append(", start at " + startTime);
		sb.append(", end at " + endTime + "}");
		return sb.toString();
	}
}
