/*
 * Reads a single-stream audio recording: the constructor parses the header through TRCFileHeader,
 * and each readAudioData call then returns the next fixed 600-byte packet from the
 * RandomAccessFile. Each byte after the 300-byte header counts as one millisecond. So the length,
 * the current time and the seek targets are all byte offsets minus MAX_HEADER_SIZE, added to the
 * start time taken from the header's call date and time. Callers use skipHeader or a seek to place
 * the pointer at the audio before reading. The write-side operations addAudioData, markArchived
 * and updateHeader throw UnsupportedOperationException.
 */
package com.talnetix.base.audio.file.os2;

import com.talnetix.base.audio.file.Packet;
import com.talnetix.base.audio.file.StreamInfoSummary;
import com.talnetix.base.audio.file.TRAudioFile;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class OS2TRCFile implements TRAudioFile {
	/**
	 * Byte offset where audio begins; it is also subtracted from file positions to turn them into
	 * milliseconds.
	 */
	public static final int MAX_HEADER_SIZE= 300;
	private RandomAccessFile file;
	private long fileStartTime; // from the call info date/time
	private long fileLength;
	private TRCFileHeader header;
	private boolean eof=false;
	/**
	 * Holds one entry, filled by the constructor with start and end times, the fixed packet size
	 * 600 and the "hqvq" label.
	 */
	private StreamInfoSummary[] streamInfos=new StreamInfoSummary[1];
	
	
	public OS2TRCFile(RandomAccessFile file) throws IOException {
		System.out.println("Creating OS2 File");
		this.file=file;
		fileLength= file.length();
		this.header= new TRCFileHeader();
		header.read(file);
		// The header's date/time is built in the host's default timezone, so this start instant
		// depends on that setting.
		fileStartTime= header.getCallInfo().getDateTime().getTime();
		streamInfos[0]=new StreamInfoSummary(fileStartTime, fileStartTime+ getLengthMs(),
				600, "hqvq");
	}
	
	
	public long getStartTimeGMT() {
		return fileStartTime;
	}
	
	public StreamInfoSummary[] getStreamInfos() {
		return streamInfos;
	}
	
	/**
	 * The DateTime value retrieved in the file uses the system's timezone.
	 */
	public long getCurrentAbsoluteTime() {
		try {
			// A pointer at byte 900 gives fileStartTime + 600; -1 is returned only if the pointer
			// cannot be read.
			return fileStartTime + (file.getFilePointer()-MAX_HEADER_SIZE);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public TRCFileHeader getOS2Header() {
		return header;
	}

	public void addAudioData(Packet p) throws IOException {
		throw new UnsupportedOperationException("not supported for OS2 file");
	}

	public void close() throws IOException {
		file.close();
	}

	public int getNumberOfStreams() {
		return 1;
	}

	public long getFilePosition() throws IOException {
		return file.getFilePointer();
	}

	public String[] getHeaderInfo() throws IOException {
		return null;
	}

	public boolean isMarkedArchived() throws IOException {
		return false;
	}

	public void markArchived() throws IOException {
		throw new UnsupportedOperationException("not supported for OS2 file");
	}

	public Packet readAudioData() throws IOException {
		try {
			// TODO could create a pool
			byte[] bytes= new byte[600];
			// readFully throws EOFException when fewer than 600 bytes remain, so a short trailing
			// packet is dropped and reported as end of file. The packet is stamped after the read,
			// so reading bytes 300 to 900 yields fileStartTime + 600.
			file.readFully(bytes);
			// TODO should record if we wanted last packet of frame
			Packet p= new Packet( bytes, bytes.length, 0,
						getCurrentAbsoluteTime());
			return p;
		} catch (EOFException e) {
			eof= true;
			System.out.println("EOF reached");
			return null;
		}
	}

	public void seek(long position) throws IOException {
		file.seek(position);
		// Seeking exactly to the end does not set eof; the next read does.
		eof= position > file.length();
	}

	/**
	 * Align the time in jump for the 20ms packets
	 */
	public int seekRelativeTime(int time) throws IOException {
		// Truncates to a multiple of 20: a time of 47 becomes 40 and seeks to byte 340.
		int alignedTime= time/20*20;
		long pos= alignedTime+MAX_HEADER_SIZE;
		file.seek(pos);
		eof= pos > file.length();
		return alignedTime;
	}

	public long seekAbsoluteTime(long time) throws IOException {
		// The offset is narrowed to int before aligning, and the aligned absolute time is
		// returned: fileStartTime + 47 gives fileStartTime + 40.
		int relTime= seekRelativeTime((int) (time - fileStartTime));
		return relTime + fileStartTime;
	}

	public int getLengthMs() {
		// A 60300-byte file gives 60000 ms.
		return (int) (fileLength - MAX_HEADER_SIZE);
	}

	public long getEndTimeGMT() {
		return fileStartTime + getLengthMs();
	}

	public void skipHeader() throws IOException {
		seek(MAX_HEADER_SIZE);
		
	}

	public boolean isLastPacketOfFrame() {
		return true;
	}

	public void endPage() throws IOException {
		// do nothing
		
	}

	public void updateHeader(String header, ArrayList streamInfos) throws IOException {
		throw new UnsupportedOperationException("Not supported for OS2 file");
	}

	public boolean isEOF() {
		return eof;
	}

}
