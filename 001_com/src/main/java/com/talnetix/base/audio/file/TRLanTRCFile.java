/*
 * Reads and writes a recording laid out as a fixed header area followed by raw audio bytes, where
 * the body starts at offset MAX_HEADER_SIZE+1 (601) and each body byte counts as one millisecond.
 * The read constructor deserializes a single String from the first 600 bytes, splits it into
 * newline-separated fields and takes the start time from field 15. Every time and seek method then
 * converts between body byte offsets and milliseconds using that start time. On Linux the
 * owner-execute permission bit serves as an archived flag, which markArchived sets and which
 * isMarkedArchived and the constructor read back.
 */
package com.talnetix.base.audio.file;

import com.talnetix.tech.util.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import jtux.UErrorException;
import jtux.UFile;

public class TRLanTRCFile  implements TRAudioFile {
	public static int MAX_HEADER_SIZE = 600;
	private static byte VERSION2[] = new byte[] {2, 0}; // Version 2 format 
	private String fileName;
	private RandomAccessFile file;
	private String[] headerInfo;
	
	private ByteArrayOutputStream bOut = new ByteArrayOutputStream();
	private long fileStartTime;
	/**
	 * Computed once at class load; a missing "os" property counts as Linux, which turns on the
	 * stat checks.
	 */
	static boolean linux = Environment.getInstance().getProperty("os", "linux").equals("linux");
	private long fileLength;
	private boolean eof=false;
	/**
	 * Always one slot; only the three-argument constructor fills it, so after the one-argument
	 * constructor it stays null.
	 */
	private StreamInfoSummary[] streamInfos;

	public TRLanTRCFile(RandomAccessFile file) throws FileNotFoundException
	{   
	    this.streamInfos = new StreamInfoSummary[1];
	    this.file = file;
	}
    public int getNumberOfStreams()
    {
        return 1;
    }

    public StreamInfoSummary[] getStreamInfos()
    {
        return streamInfos;
    }
	
	public TRLanTRCFile(RandomAccessFile file, String fileName, String mode) throws IOException {
		this.streamInfos = new StreamInfoSummary[1];

		this.fileName = fileName;
		this.file = file;	
		this.fileLength = file.length();
		// The header is parsed only for read modes; any other mode leaves headerInfo null and
		// fileStartTime 0.
		if (mode.equalsIgnoreCase("r") || mode.equalsIgnoreCase("rw")) {
			byte[] buffer = new byte[MAX_HEADER_SIZE];
			// The read can return fewer than 600 bytes, but the stream below still spans the full
			// buffer, so unread bytes stay zero; only a read that hits end of file at once (-1) is
			// rejected.
			int nbBytesRead = file.read(buffer, 0, MAX_HEADER_SIZE);
			if (nbBytesRead == -1) throw new EOFException();
			ObjectInputStream objIn = new ObjectInputStream(new ByteArrayInputStream(buffer, 0, MAX_HEADER_SIZE)) {
				// Any class descriptor other than java.lang.String is refused, so the header can
				// only deserialize to a String.
				protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (!String.class.getName().equals(desc.getName()))
						throw new InvalidClassException(desc.getName(), "Unexpected class in file header");
					return super.resolveClass(desc);
				}
			};
			try 
			{
				String str = (String)objIn.readObject();
				headerInfo = str.split("\n");
				if (linux) {
					UFile.s_stat stat = new UFile.s_stat();
					try {
						UFile.stat(fileName, stat);
						// Owner execute bit marks the file as archived
						if ((stat.st_mode & 0100) > 0) {
							// The archived field is taken from the file's permissions, so the flag
							// in the header text does not decide it.
							headerInfo[11]="1";
						}
					} catch (UErrorException e1) {
						e1.printStackTrace();
					}
				}
				// The start time in ms comes from field 15; a non-numeric value throws
				// NumberFormatException.
				fileStartTime = Long.parseLong(headerInfo[15]);
			} catch (ClassNotFoundException e)
			{
				e.printStackTrace();
				throw new IOException(e.getMessage());
			}
			objIn.close();
		}
		// The end time is start plus getLengthMs, so a 1,601-byte file ends 1,000 ms after its
		// start.
		streamInfos[0] = new StreamInfoSummary(fileStartTime, fileStartTime+getLengthMs(), 600, "hqvq");
	}

    public long getStartTimeGMT()
    {
        return fileStartTime;
    }

    public String[] getHeaderInfo() throws IOException
	{
		return headerInfo;
	}

	public void skipHeader() throws IOException
	{
		// The body starts one byte past the 600-byte header area.
		seek(MAX_HEADER_SIZE+1);
	}
    
	public long getFilePosition() throws IOException
	{
        return file.getFilePointer();
	}
	
	public void close() throws IOException
	{
		file.close();
	}

	public void seek(long position) throws IOException
	{
		file.seek(position);
		// Seeking past the end sets eof; a position equal to the length does not.
		eof = position > file.length();
	}
	
	public long getCurrentAbsoluteTime() throws IOException {
		file.getFilePointer();
		// Converts the body offset to ms past the start: pointer 641 with start 5,000 gives
		// 641-601+5,000 = 5,040.
		return file.getFilePointer()-MAX_HEADER_SIZE-1+fileStartTime;
	}

	public long seekAbsoluteTime(long time) throws IOException {
		int relTime = seekRelativeTime((int) (time - fileStartTime));
		return relTime + fileStartTime;
	}

	public int seekRelativeTime(int time) throws IOException {
		// Truncates down to a multiple of 20, so 47 gives 40 and places the pointer at 641;
		// negative times round toward zero.
		int pos1 = (time/20) * 20; // make it aligned for 20 ms
		long pos = pos1 + MAX_HEADER_SIZE+1; // skip past the header
		file.seek(pos);
        eof = pos > file.length();
		return pos1;
	}
	
	public int getLengthMs()
	{
		// Counts body bytes from the length read at construction: fileLength 1,601 gives 1,000,
		// and a file shorter than 601 bytes gives a negative length.
		return (int)(fileLength-(MAX_HEADER_SIZE+1));
	}

    public long getEndTimeGMT()
    {
        return fileStartTime + getLengthMs();
    }
    
	public void updateHeader(String infoString, ArrayList streamInfos) throws IOException {
		// Writes VERSION2 at offset 0 and the serialized string right after it, then leaves the
		// pointer at the body start; a string longer than the header area is refused.
		file.seek(0);
		file.write(VERSION2);
		
		// bOut is reused across calls, so it is reset before each serialization.
		bOut.reset();
		ObjectOutputStream out = new ObjectOutputStream(bOut);
		out.writeObject(infoString);
		if (bOut.size() > MAX_HEADER_SIZE - 1) {
			out.close();
			throw new IOException("Recording header too large: " + bOut.size() + " bytes");
		}
		file.write(bOut.toByteArray(), 0, bOut.size());
		out.close();
		file.seek(MAX_HEADER_SIZE+1);
	}

	public void addAudioData(Packet p) throws IOException {
		file.write(p.getData(), 0 ,p.getData().length);
	}
	
	public Packet readAudioData() throws IOException
	{
		
        try {
			// The time is taken before reading, so it stamps the start of the 600-byte block.
			long time = getCurrentAbsoluteTime();
			byte[] bytes = new byte[600];
			// Fewer than 600 remaining bytes raise EOFException, which is handled below by setting
			// eof and returning null.
			file.readFully(bytes);
			Packet p = new Packet(bytes,bytes.length,0,time);
			return p;
		}
		catch (EOFException e)
		{
            eof=true;
			System.out.println("EOF reached for "+fileName);
			return null;
		}
	}
    
    public boolean isLastPacketOfFrame()
    {
        return true;
    }

    public void markArchived() throws IOException {
		try {
			// 0744 sets owner read, write and execute; the owner execute bit is what
			// isMarkedArchived and the constructor treat as archived, and unlike them this call is
			// not limited to Linux.
			UFile.chmod(fileName, 0744);
		} catch (UErrorException e1) {
			System.out.println("Failed to mark file "+fileName);
			e1.printStackTrace();
		}
	}
	public boolean isMarkedArchived() throws IOException
	{
		// On non-Linux systems, and when stat fails, the file reports as not archived.
		if (linux) {
			UFile.s_stat stat = new UFile.s_stat();
			try {
				UFile.stat(fileName, stat);
				if ((stat.st_mode & 0100) > 0)
					return true;
				else
					return false;
			} catch (UErrorException e1) {
				e1.printStackTrace();
				return false;
			}
		}
		return false;
	}
	
		
	public void endPage() throws IOException
	{
		
	}
	
	public static void main(String[] args) {
	}	
 
   public boolean isEOF()
    {
        return eof;
    }
	
}
