/*
 * Holds a TRCX file's version and start time and converts them to and from bytes: file mark, two
 * version bytes (major, minor), then an eight-byte start time. read scans forward to the mark,
 * accepts only version 1.0, and throws TrcxSkipException for skipped leading bytes only after
 * every field is filled, so a caller can catch it and still use the header.
 */
package com.dorlatro.file.trcx;

import com.dorlatro.file.MarkMatcher;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Header for TRCX file.
 */
public class TrcxFileHeader {
	
	// this is the internal version of this file 
	private byte[] version;
	
	// this is the start time of the file
	private long   startTime;

	/**
	 * Start time 0 serves as a placeholder until read fills the header.
	 */
	public TrcxFileHeader() {
		this(0);
	}
	
	public TrcxFileHeader(long startTime) {
		if (startTime < 0)
			throw new IllegalArgumentException("startTime must be >= 0");
		this.version = TrcxFileConstants.TRCX_FILE_V1;
		this.startTime = startTime;
	}
	
	public short getMajorVersion() {
		return version[0];
	}

	public short getMinorVersion() {
		return version[1];
	}
	
	public long getStartTime() {
		return startTime;
	}
	
	public void write(DataOutputStream dos) throws IOException {
		dos.write(TrcxFileConstants.TRCX_FILE_MARK);
		dos.write(version);
		dos.writeLong(startTime);
	}
	
	public void read(DataInputStream dis) throws IOException {
		MarkMatcher matcher = new MarkMatcher(TrcxFileConstants.TRCX_FILE_MARK);
		matcher.reset();
		// skip any bytes ahead of the file mark
		while(!matcher.isMatching()) {
			byte b = dis.readByte();
			matcher.add(b);
		}
		
		version = new byte[TrcxFileConstants.TRCX_FILE_V1.length];
		// A short read of the two version bytes is treated as failure instead of being retried.
		int readCnt = dis.read(version);
		if (readCnt != version.length) {
			throw new IOException("Cannot read TRCX file version");
		}
		if ((version[1] != TrcxFileConstants.TRCX_FILE_V1[1]) || 
		    (version[0] != TrcxFileConstants.TRCX_FILE_V1[0])) {
			throw new IOException("Unsupported TRCX file version: "+version[0]+"."+version[1]);
		}
		
		startTime = dis.readLong();
		// The add count includes the mark's eight bytes. For example, a count of 11 is reported as
		// 3 junk bytes.
		if (matcher.getAddCnt() != TrcxFileConstants.TRCX_FILE_MARK.length) {
			throw new TrcxSkipException("Junk data at start of TRCX file: "+(matcher.getAddCnt()-TrcxFileConstants.TRCX_FILE_MARK.length)+" bytes");
		}
	}
	
	public String toString() {
	    StringBuffer sb  = new StringBuffer();
	    sb.append("TRCX Header {");
	    sb.append("version = "+this.getMajorVersion()+"."+this.getMinorVersion());
	    sb.append(", startAt = "+startTime);
	    sb.append("}");
	    return sb.toString();
	}
}
