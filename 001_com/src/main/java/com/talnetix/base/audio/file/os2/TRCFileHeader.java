/*
 * Parses a recording header from either a FileInputStream or a RandomAccessFile, and the paired
 * methods decode the same way. readVersion takes a 2-byte format code. read then takes up to 298
 * bytes: header size, a 31-character title, call info, block size, recorder id and machine id, in
 * that order. Each call replaces the ByteBuffer, so the fields reflect the last read. main reads
 * the version first and then the header from one stream.
 */
package com.talnetix.base.audio.file.os2;

import com.talnetix.tech.util.ByteBuffer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class TRCFileHeader {
	private int formatCode;
	private int headerSize;
	private String fileTitle;
	private ByteBuffer buffer;

	public int readVersion(FileInputStream fis) throws IOException {
		// A fresh buffer per call means readVersion and read share no leftover bytes.
		buffer= new ByteBuffer(2);
		buffer.read(fis);
		formatCode= buffer.getUShort();
		return formatCode;
	}

	public int readVersion(RandomAccessFile file) throws IOException {
		buffer= new ByteBuffer(2);
		buffer.read(file);
		formatCode= buffer.getUShort();
		return formatCode;
	}

	public void read(FileInputStream fis) throws IOException {
		buffer= new ByteBuffer(298);
		int totalRead= buffer.read(fis);
		System.out.println("TRCFileHeader: read " + totalRead  + "bytes");
		headerSize= buffer.getUShort();
		fileTitle= TRCCallInfo.readPascalString(buffer, 31);
		callInfo.read(buffer);
		blockSize= buffer.getUShort();
		recorderID= buffer.getUShort();
		machineID= buffer.getUInt();
	}

	public void read(RandomAccessFile file) throws IOException {
		buffer= new ByteBuffer(298);
		int totalRead= buffer.read(file);
		System.out.println("TRCFileHeader: read " + totalRead  + "bytes");
		headerSize= buffer.getUShort();
		// Consumes 1 + 31 bytes whatever length the title states.
		fileTitle= TRCCallInfo.readPascalString(buffer, 31);
		callInfo.read(buffer);
		blockSize= buffer.getUShort();
		recorderID= buffer.getUShort();
		machineID= buffer.getUInt();
	}

	public String getRecorderID() {
		// Decimal text, so 17 gives "17".
		return new Integer(recorderID).toString();
	}
	
	public String toString() {
		StringBuffer buf= new StringBuffer();
		buf.append("formatCode=");
		buf.append(formatCode);
		buf.append("\nheaderSize=");
		buf.append(headerSize);
		buf.append("\nfileTitle=");
		buf.append(fileTitle);
		buf.append("\n");
		buf.append(callInfo);
		buf.append("\nblockSize=");
		buf.append(blockSize);
		buf.append("\nrecorderID=");
		buf.append(recorderID);
		buf.append("\nmachineID=");
		buf.append(machineID);
		return buf.toString();
	}
	public TRCCallInfo getCallInfo() {return callInfo;}

	public static void main(String[] args) throws IOException {
		FileInputStream fis= new FileInputStream("D:\\DIR00001\\00002907.TRC");
		TRCFileHeader header= new TRCFileHeader();
		// The version must be read first so that read starts after the 2-byte format code.
		System.out.println("Version=" + header.readVersion(fis));
		header.read(fis);
		System.out.println(header);
	}
	
	private TRCCallInfo callInfo= new TRCCallInfo();
	private int blockSize, recorderID;
	private long machineID;
}
