/*
 * Holds a TRC file header (version, start time, one summary per stream and free-text info lines)
 * and converts it to and from bytes. write always emits the V3 layout: the mark, an 8-byte start
 * time, a 4-byte stream count, each summary, the info lines as one writeUTF string, then 'x'
 * padding. read accepts V3 or V2. For V2 it rebuilds the same fields from a serialized string plus
 * one synthesized stream summary.
 */
package com.dorlatro.file.trc;

import static com.dorlatro.file.trc.TrcFileConstants.HQVQ_CODEC;
import static com.dorlatro.file.trc.TrcFileConstants.MAX_HEADER_SIZE;
import static com.dorlatro.file.trc.TrcFileConstants.MAX_V_SIZE;
import static com.dorlatro.file.trc.TrcFileConstants.TRC_FILE_V3;
import static com.dorlatro.file.trc.TrcFileConstants.TRC_V2;
import static com.dorlatro.file.trc.TrcFileConstants.TRC_V3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class TrcFileHeader {
	/**
	 * Changes only in read; write ignores it and always writes the V3 mark.
	 */
	private int version = TRC_V3;
	private long startTime;
	private List<TrcFileStreamSummary> streamSummaryList;
	private String[] headerInfo;
	
	/**
	 * Returns filler that pads a header of currentHeaderLength bytes to MAX_HEADER_SIZE, or null
	 * at that size or above; a 450-byte header gets 150 'x' characters.
	 */
	private String getHeaderInfoPadding(int currentHeaderLength) {
		if (currentHeaderLength >= MAX_HEADER_SIZE) {
			return null;
		}
		
		// pad the header up to its fixed size
		int paddingLength = MAX_HEADER_SIZE - currentHeaderLength;
		
		// create an X filler value
		StringBuffer sb = new StringBuffer();
		while (sb.length() < paddingLength) {
			sb.append('x');
		}
		
		return sb.toString();
	}
	
	/**
	 * Each entry is followed by a newline, so {"a", "b"} becomes "a\nb\n"; read's split drops the
	 * trailing empty piece and gives back the two entries.
	 */
	private String headerInfoToString() {
		StringBuffer sb = new StringBuffer();
		for (int idx =0; idx < headerInfo.length; idx++) {
			sb.append(headerInfo[idx]);
			sb.append('\n');
		}
		
		return sb.toString();
	}
	
	/**
	 * The list and info stay null, and write and toString dereference both, so they must be set
	 * first.
	 */
	public TrcFileHeader() {
		
		startTime = 0;
		streamSummaryList = null;
		headerInfo = null;
	}
	
	public TrcFileHeader(long startTime, List<TrcFileStreamSummary> streamSummaryList, String[] headerInfo) {
		
		this.startTime = startTime;
		this.streamSummaryList = streamSummaryList;
		this.headerInfo = headerInfo;
	}
	
	public int getVersion() {
		return version;
	}
	
	public long getStartTime() {
		return startTime;
	}
	
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	
	public List<TrcFileStreamSummary> getStreamSummaryList() {
		return streamSummaryList;
	}
	
	public void setStreamSummaryList(List<TrcFileStreamSummary> streamSummaryList) {
		this.streamSummaryList = streamSummaryList;
	}
	
	public String[] getHeaderInfo() {
		return headerInfo;
	}
	
	public void setHeaderInfo(String[] headerInfo) {
		this.headerInfo = headerInfo;
	}
	
	/**
	 * DataOutputStream.size counts every byte written through dos, so the padding is right only if
	 * the header is the first thing written to it. writeUTF adds a two-byte length prefix and
	 * throws UTFDataFormatException above 65535 encoded bytes.
	 */
	public void write(DataOutputStream dos)
			throws IOException {
		dos.write(TRC_FILE_V3);
		dos.writeLong(startTime);
		dos.writeInt(streamSummaryList.size());
		for (TrcFileStreamSummary streamSummary: streamSummaryList) {
			streamSummary.write(dos);
		}
		// add remaining trc file info in one big string with entries separated by newlines
		String headerInfoAsString = headerInfoToString();
		dos.writeUTF(headerInfoAsString);
		String headerPadding = getHeaderInfoPadding(dos.size());
		if (headerPadding != null) {
			dos.write(headerPadding.getBytes());
		}
	}
	
	public void write(RandomAccessFile raf)
			throws IOException {
		// Starting at offset 0 makes the file pointer after the info string equal the header
		// length, which the padding needs.
		raf.seek(0);
		raf.write(TRC_FILE_V3);
		raf.writeLong(startTime);
		raf.writeInt(streamSummaryList.size());
		for (TrcFileStreamSummary streamSummary: streamSummaryList) {
			streamSummary.write(raf);
		}
		// add remaining trc file info in one big string with entries separated by newlines
		String headerInfoAsString = headerInfoToString();
		raf.writeUTF(headerInfoAsString);
		String headerPadding = getHeaderInfoPadding((int) raf.getFilePointer());
		if (headerPadding != null) {
			raf.write(headerPadding.getBytes());
		}
	}
	
	public void read(DataInputStream dis)
			throws IOException {
		byte[] versionBytes = new byte[MAX_V_SIZE];
		int readCnt = dis.read(versionBytes, 0, versionBytes.length);
		if (readCnt != versionBytes.length) {
			throw new IOException("Cannot read TRC file version");
		}
		// Low byte first: {3, 0} gives 3 and {2, 0} gives 2, and any other result is rejected
		// below.
		version = (versionBytes[0] & 0xFF) + (versionBytes[1] << 8);
		if ((version != TRC_V3) && (version != TRC_V2)) {
			throw new IOException("Unsupported TRC file version: " + version);
		}
		
		if (version == TRC_V3) {
			// The fields are read in the order write emits them; the 'x' padding after the info
			// string is left unread.
			startTime = dis.readLong();
			int streamCnt = dis.readInt();
			streamSummaryList = new ArrayList<TrcFileStreamSummary>(streamCnt);
			for (int idx = 0; idx < streamCnt; idx++) {
				TrcFileStreamSummary streamSummary = new TrcFileStreamSummary();
				streamSummary.read(dis);
				streamSummaryList.add(streamSummary);
			}
			String headerInfoAsString = dis.readUTF();
			headerInfo = headerInfoAsString.split("\n");			
		}
		else if (version == TRC_V2) {
			// read the rest of the header using pre-established knowledge of that header structure!
			int headerLength = 599;
			byte[] headerBytes = new byte[headerLength];
			readCnt = dis.read(headerBytes);
			if (readCnt != headerBytes.length) {
				throw new IOException("Cannot read V2 TRC file header");
			}
			// try to parse header as a V2 header
			// the V2 header holds a single serialized String, so no class needs to be resolved
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(headerBytes)) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					throw new InvalidClassException(desc.getName(), "Unexpected class in V2 TRC file header");
				}
				
				@Override
				protected Class<?> resolveProxyClass(String[] interfaces)
						throws IOException, ClassNotFoundException {
					throw new InvalidClassException("Unexpected proxy class in V2 TRC file header");
				}
			};
			try {
				String headerInfoAsString = (String) ois.readObject();
				headerInfo = headerInfoAsString.split("\n");
			}
			catch (ClassNotFoundException e) {
				throw new IOException("Cannot parse V2 TRC file header", e);
			}

			// get start time and duration specified in header
			try {
				// Entry 15 is parsed as the start time, and entry 8, multiplied by 1000, is added
				// to get the end. For example, 5000 and "60" give an end of 65000. Non-numeric
				// text becomes IOException, while fewer than 16 entries raise
				// ArrayIndexOutOfBoundsException.
				startTime = Long.parseLong(headerInfo[15]);
			}
			catch (NumberFormatException e) {
				throw new IOException("Cannot extract start time from V2 TRC file header", e);
			}
			
			long endTime = startTime;
			try {
				long duration = Long.parseLong(headerInfo[8]) * 1000L;
				endTime += duration;
			}
			catch (NumberFormatException e) {
				throw new IOException("Cannot extract duration from V2 TRC file header", e);
			}
			
			streamSummaryList = new ArrayList<TrcFileStreamSummary>(1);
			// assume one stream only in V2 trc files, with a fixed sampling rate of 300 and HQVQ encoding
			TrcFileStreamSummary streamSummary = new TrcFileStreamSummary(startTime, endTime, 300, HQVQ_CODEC);
			streamSummaryList.add(streamSummary);
		}
	}
	
	/**
	 * Needs both list and info to be set, and prints each stream and each info entry in brackets,
	 * separated by commas.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("Header {");

		sb.append("start at = " + startTime);
		
		sb.append(", version = " + version);

		sb.append(", streams = ");
		for (int idx=0; idx<streamSummaryList.size(); idx++) {
			sb.append("["+streamSummaryList.get(idx).toString()+"]");
			if (idx < streamSummaryList.size()-1)
				sb.append(", ");
		}
		
		sb.append(", info = ");
		for (int idx=0; idx<headerInfo.length; idx++) {
			sb.append("["+headerInfo[idx]+"]");
			if (idx < headerInfo.length-1)
				sb.append(", ");
		}
		
		sb.append("}");
		
		return sb.toString();
	}
}
