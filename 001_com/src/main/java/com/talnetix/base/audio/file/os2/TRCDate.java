/*
 * Reads a 12-byte date block: signed 16-bit year, month and day, two skipped bytes, and a 4-byte
 * composite value. TRCCallInfo treats the month as 1-based, and the composite value is used only
 * by toString.
 */
package com.talnetix.base.audio.file.os2;

import com.talnetix.tech.util.ByteBuffer;

import java.io.IOException;

public class TRCDate {
	private int year;
	private short month, day;
	int composite;
	

	public void read(ByteBuffer buffer) throws IOException {
		year= buffer.getShort();
		month= buffer.getShort();
		day= buffer.getShort();
		// unused 2 bytes
		byte dummy= buffer.get();
		dummy= buffer.get();
		// The two bytes read before this are discarded so that composite starts at its own offset.
		composite= buffer.getInt(); // composite field
	}

	public String toString() {
		StringBuffer buf= new StringBuffer();
		buf.append("year=");
		buf.append(year);
		buf.append("\nmonth=");
		buf.append(month);
		buf.append("\nday=");
		buf.append(day);
		buf.append("\ncomposite=");
		buf.append(composite);
		return buf.toString();
	}
	public short getDay() {return day;}

	public short getMonth() {return month;}

	public int getYear() {return year;}
	
}
