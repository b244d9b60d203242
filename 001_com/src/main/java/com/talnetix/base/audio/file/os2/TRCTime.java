/*
 * Reads a 16-byte time block: four unsigned 16-bit fields for hour, minute, second and hundredths,
 * then two 4-byte ints. TRCCallInfo builds the call timestamp from hour, minute and second only.
 * The hundredths have a getter, but composite and lastEvent are only consumed so the buffer stays
 * aligned for the fields after them.
 */
package com.talnetix.base.audio.file.os2;

import com.talnetix.tech.util.ByteBuffer;

import java.io.IOException;

public class TRCTime {
	private int hour, minute, second, second100;
	private int composite, lastEvent;
	 

	public void read(ByteBuffer buffer) throws IOException {
		hour= buffer.getUShort();
		minute=buffer.getUShort();
		second=buffer.getUShort();
		second100=buffer.getUShort();
		// These two ints must be read after the four shorts for the layout to line up.
		composite= buffer.getInt();
		lastEvent= buffer.getInt();
	}

	public String toString() {
		StringBuffer buf= new StringBuffer();
		buf.append("hour=");buf.append(hour);
		buf.append("\nminute=");buf.append(minute);
		buf.append("\nsecond=");buf.append(second);
		buf.append("\nsecond100=");buf.append(second100);
		return buf.toString();
	}
	
	public int getHour() {return hour;}
	public int getMinute() {return minute;}
	public int getSecond() {return second;}
	public int getSecond100() {return second100;}
}
