/*
 * Writes a version-3 recording file sequentially through a 16 KB buffered data stream. The
 * constructor writes the whole header at once, packets collect in an in-memory Page, and each
 * endPage call writes that page out and empties it. The header holds two version bytes, the start
 * time as a long, a stream count, each StreamInfoSummary and the UTF-encoded header text, followed
 * by 'x' padding up to 600 bytes. The class only writes: its seek, read and query methods do
 * nothing and return zero, false or null.
 */
package com.talnetix.base.audio.file;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class TRVoipTRCBufferedFile implements TRAudioFile {

    private static byte VERSION3[] = new byte[] {3, 0}; // Version 3 format
    public static final int MAX_HEADER_SIZE = 600;
    private Page currentPage;
    private FileOutputStream fos = null;
    private BufferedOutputStream bos = null;
    private DataOutputStream dao = null;

    /**
     * Returns null when the header already takes 600 bytes or more, so no padding is added and
     * audio follows directly; otherwise 450 header bytes, for example, give 150 'x' characters.
     */
    private String getHeaderPadding(int originalHeaderLength) {
        if (originalHeaderLength >= MAX_HEADER_SIZE)
            return null;
        int paddingLength = MAX_HEADER_SIZE - originalHeaderLength;
        StringBuffer sb = new StringBuffer();
        while (sb.length() < paddingLength)
            sb.append('x');
        return sb.toString();
    }
    
    public TRVoipTRCBufferedFile(String fileName, long startTimeGMT, ArrayList streamInfoSummaries, String headerInfo) throws IOException {
        // Version 3
        try {
            fos = new FileOutputStream(fileName);
            bos = new BufferedOutputStream(fos,1024*16);
            dao = new DataOutputStream(bos);
        	
        } catch (IOException ioe) {
            if (fos != null)
                fos.close();
            if (bos != null)
                bos.close();
            if (dao != null)
                dao.close();            
            throw ioe;

        }
        currentPage = new Page(startTimeGMT);
        dao.write(VERSION3);
        dao.writeLong(startTimeGMT);
        dao.writeInt(streamInfoSummaries.size());
        for (int i=0; i<streamInfoSummaries.size(); i++)
            ((StreamInfoSummary)streamInfoSummaries.get(i)).write(dao);
        dao.writeUTF(headerInfo);
        // dao.size() counts every byte written through dao so far, including the version bytes, so
        // the padding makes the first page start at offset 600.
        String headerPadding = getHeaderPadding(dao.size());
        if (headerPadding != null)
            dao.write(headerPadding.getBytes());
    }

    public void close() throws IOException
    {
        // Closing dao flushes buffered bytes and closes the streams beneath it; the next two calls
        // close them again.
        dao.close();
        bos.close();
        fos.close();
    }



    public void addAudioData(Packet p) throws IOException
    {
        currentPage.addPacket(p);
    }

    public void endPage() throws IOException
    {
        // Packets reach the file only here, and clearing the page starts the next one empty.
        currentPage.write(dao);
        currentPage.clear();
    }

    public void seek(long position) throws IOException
    {
        
    }

    public void skipHeader() throws IOException
    {
        
    }

    public Packet readAudioData() throws IOException
    {
        return null;
    }

    public void updateHeader(String infoString, ArrayList streamInfos) throws IOException
    {
        
    }

    public void markArchived() throws IOException
    {
        
    }

    public boolean isMarkedArchived() throws IOException
    {
        return false;
    }

    public String[] getHeaderInfo() throws IOException
    {
        return null;
    }

    public long getFilePosition() throws IOException
    {
        return 0;
    }

    public boolean isLastPacketOfFrame()
    {
        return false;
    }

    public int seekRelativeTime(int time) throws IOException
    {
        return 0;
    }

    public long seekAbsoluteTime(long time) throws IOException
    {
        return 0;
    }

    public long getStartTimeGMT()
    {
        return 0;
    }

    public long getEndTimeGMT()
    {
        return 0;
    }

    public int getLengthMs() throws IOException
    {
        return 0;
    }

    public boolean isEOF()
    {
        return false;
    }

    public StreamInfoSummary[] getStreamInfos()
    {
        return null;
    }

    public int getNumberOfStreams()
    {
        return 0;
    }


}
