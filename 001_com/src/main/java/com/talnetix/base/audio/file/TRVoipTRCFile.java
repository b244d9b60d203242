/*
 * Reads a version-3 paged recording. The constructor parses the header from the current file
 * pointer (start time, stream count, stream summaries and newline-separated header text), loads
 * the first page, and gets the length in ms from TimeSeeker, which reads it from the time stored
 * in the last page. Packets are then drained from the in-memory page, and the next page is read
 * from the file whenever the current one runs dry. Seeking clears that page, lets TimeSeeker place
 * the file on the page at or before the target time, and reloads from there.
 */
package com.talnetix.base.audio.file;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class TRVoipTRCFile implements TRAudioFile 
{
    private int numberOfStreams;
    private ArrayList streamInfos;
    /**
     * Offset of the stream count: 2 version bytes plus the 8-byte start time.
     */
    public static final int START_STREAM_INFO = 10;
    private RandomAccessFile file;
    private long startTimeGMT;
    private int fileLengthMs; 
    private Page currentPage;
    private String[] headerInfo;
    private TimeSeeker timeSeeker;
    private boolean eof=false;
    
    public TRVoipTRCFile(RandomAccessFile file, String fileName) throws IOException
    {
        this.file = file;
        // Reading starts at the current pointer, so the caller must have positioned the file just
        // past the two version bytes.
        startTimeGMT = file.readLong();
        numberOfStreams = file.readInt();
        streamInfos = new ArrayList(numberOfStreams);
        for (int i=0; i< numberOfStreams; i++)
            streamInfos.add(StreamInfoSummary.read(file));
        headerInfo = file.readUTF().split("\n");
        currentPage = new Page(startTimeGMT);
        // With no streams, no page is loaded here.
        if (numberOfStreams > 0)
            currentPage.read(file);
        timeSeeker = new TimeSeeker(file);
        // TimeSeeker restores the file pointer after measuring, so the next read continues after
        // the first page.
        fileLengthMs = timeSeeker.getLengthMs();
    }

    public TRVoipTRCFile(RandomAccessFile random)
    {
        this.file = random;
    }

    public int getNumberOfStreams()
    {
         return numberOfStreams;
     }
 
    public long getStartTimeGMT()
    {
        return startTimeGMT;
    }

    public boolean isLastPacketOfFrame() {
        return currentPage.isLastPacket();
    }

    public String[] getHeaderInfo() throws IOException {
    	return headerInfo;
    }

    public void skipHeader() throws IOException {
    	return;
    }
    
    public long getFilePosition() throws IOException {
		return file.getFilePointer();
    }
    
    public void close() throws IOException {
    	// Close failures are printed rather than thrown, and a null file is skipped.
    	if (file != null) {
    		try {
    			file.close();
    		} catch (IOException ioe) {
    			ioe.printStackTrace();
    		}
    	}
    }

    public void seek(long position) throws IOException
    {
        throw new IOException("Not implemented");
    }
    
    public void updateHeader(String infoString, ArrayList streamInfos) throws IOException {

        // Rewrites the count, summaries and text in place; the start time before offset 10 is
        // kept, and headerInfo in memory is not refreshed.
        file.seek(START_STREAM_INFO);
        file.writeInt(streamInfos.size());
        for (int i=0; i<streamInfos.size(); i++)
            ((StreamInfoSummary)streamInfos.get(i)).write(file);
        file.writeUTF(infoString);
    }

    public void addAudioData(Packet p) throws IOException
    {
    }

    public void endPage() throws IOException
    {
    }

    public Packet readAudioData() throws IOException
    {
        Packet p= currentPage.getPacket();
        // Loops because a freshly read page may hold no packets; end of file sets eof and ends the
        // stream with null.
        while (p == null) {
            try {
                currentPage.read(file);
            } catch (EOFException eofe) {
                eof=true;
                return null;
            }
            p = currentPage.getPacket();
        }
        return p;
    }
    
    
    public void putBackPacket(Packet p) {
        currentPage.putBackPacket(p);
    }

    public int seekRelativeTime(int time) throws IOException
    {
        // The page is dropped so packets from the old position are not returned after the seek.
        currentPage.clear();
        int actTime =timeSeeker.seekRelativeTime(time); 
        // TimeSeeker returns the time of the page it landed on, which can be earlier than the time
        // requested.
        if (file.getFilePointer() > file.length()) {
            eof=true;
        } else {
            eof=false;
            currentPage.read(file);
        }
        return actTime;
    }

    public long seekAbsoluteTime(long time) throws IOException
    {
        // For example, start 1,000 and target 1,250 ask for 250 ms; if the chosen page is at 240,
        // the result is 1,240.
        int relTime = seekRelativeTime((int)(time - startTimeGMT));
        return relTime+startTimeGMT;
    }
    
    public long getEndTimeGMT()
    {
        return startTimeGMT+getLengthMs();
    }
    
    public int getLengthMs()
    {
        return fileLengthMs;
    }
    public boolean isEOF()
    {
        return eof;
    }
    public StreamInfoSummary[] getStreamInfos()
    {
        // Returns a new array on each call, so changing it does not alter the list.
        StreamInfoSummary[] infos = new StreamInfoSummary[streamInfos.size()];
        for (int i=0; i<streamInfos.size(); i++)
                infos[i] = (StreamInfoSummary)streamInfos.get(i);
        return infos;
    }
}
