/*
 * Presents a queue of byte segments as an audio stream that always hands back a full buffer. Each
 * read first fills the requested range with silence, then copies in as many queued bytes as fit,
 * taking segments from the queue in order and remembering how far into the current one it has
 * read. Silence padded before the first real audio is counted as pre-fill, and silence after it as
 * post-fill, so callers can tell how much of the output was padding.
 */
package com.dorlatro.medpro;

import java.io.IOException;
import java.util.Iterator;
import java.util.Queue;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

public class SegmentedAudioInputStream extends AudioInputStream
{
    /**
     * Supplied by the caller; segments are removed with poll as they are consumed.
     */
    private Queue<byte[]> audioSegmentQueue;
    /**
     * Segment being read, paired with readBufferIdx as the index of its next unread byte. It is
     * null when the next copy must poll a new segment.
     */
    private byte [] readBuffer;
    private int readBufferIdx;
    private long preFillCnt;
    private long postFillCnt;
    private boolean isClosed;
    
    public SegmentedAudioInputStream(AudioFormat audioFormat, Queue<byte[]> audioSegmentQueue)
    {
        // There is no underlying stream, and the frame length is -1 (not specified). read and
        // available are served from the queue instead.
        super(null, audioFormat, -1L);
        this.audioSegmentQueue = audioSegmentQueue;
        readBuffer = null;
        readBufferIdx = 0;
        preFillCnt = 0L;
        postFillCnt = 0L;
        isClosed = false;
    }
    
    public long getPreFillCnt()
    {
        return(preFillCnt);
    }
    
    public long getPostFillCnt()
    {
        return(postFillCnt);
    }
    
    @Override
    public int read() throws IOException
    {
        byte [] dstBuf = new byte[1];
        int byteCnt = read(dstBuf);
        // read(byte[]) returns the full length of its buffer here, so a one-byte read yields the
        // byte as a value from 0 to 255.
        return((byteCnt == 0) ? -1 : (dstBuf[0] & 0xFF));
    }
    
    @Override
    public int read(final byte [] dstBuf) throws IOException
    {
        return(read(dstBuf, 0, dstBuf.length));
    }
    
    /**
     * Set by the first read that finds queued audio and never cleared, not even by reset. It
     * decides whether padding counts as pre-fill or post-fill.
     */
    private boolean hasAudioStarted = false;
    
    @Override
    public int read(final byte [] dstBuf, int dstBufOffset, int maxByteCnt) throws IOException
    {
        if (isClosed)
        {
            throw new IOException("MediaStream closed");
        }
        
        // Fill the destination with silence first; a full buffer is always reported,
        // the missing audio being padded with silence
        AudioSilenceUtility.getSilence(getFormat(), dstBuf, dstBufOffset, maxByteCnt);
        
        int availableCnt = available();
        // With nothing queued, the whole request stays silent and is counted as padding.
        if (availableCnt <= 0)
        {
            if (!hasAudioStarted)
            {
                preFillCnt += ((long)maxByteCnt);
            }
            else
            {
                postFillCnt += ((long)maxByteCnt);
            }
            return(maxByteCnt);
        }
        
        int bytesToDeliver = 0;
        int bytesDelivered = 0;
        
        // On the first delivery the audio is placed at the end of the buffer,
        // preceded by silence
        if (!hasAudioStarted)
        {
            // Worked example for the first delivery with 640 bytes asked and 200 available: 440
            // bytes of leading silence are counted as pre-fill, and the audio is copied to offsets
            // 440 to 639.
            bytesToDeliver =  (availableCnt >= maxByteCnt) ? maxByteCnt : availableCnt;
            bytesDelivered = (availableCnt >= maxByteCnt) ? 0 : (maxByteCnt - availableCnt);
            preFillCnt += ((long)bytesDelivered);
            hasAudioStarted = true;
        }
        else
        {
            // Later deliveries put audio at the start of the range. With 200 of 640 available,
            // offsets 0 to 199 carry audio and the 440 trailing bytes are counted as post-fill.
            bytesToDeliver = (availableCnt >= maxByteCnt) ? maxByteCnt : availableCnt;
            bytesDelivered =  0;
            if (availableCnt < maxByteCnt)
            {
                postFillCnt += ((long)(maxByteCnt - availableCnt));
            }
        }
        
        // bytesDelivered also serves as the write position in dstBuf. A segment is used up before
        // the next one is polled, so the queue order is kept.
        while (bytesToDeliver > 0)
        {
            if (readBuffer == null)
            {
                readBuffer = audioSegmentQueue.poll();
                readBufferIdx = 0;
            }

            int byteCnt = readBuffer.length - readBufferIdx;
            // When the rest of the segment fits, it is copied whole and dropped. Otherwise only
            // the needed part is copied, and readBufferIdx moves past it for the next read.
            if (byteCnt <= bytesToDeliver)
            {
                System.arraycopy(readBuffer, readBufferIdx, dstBuf, dstBufOffset + bytesDelivered, byteCnt);
                readBuffer = null;
                readBufferIdx = 0;
                bytesDelivered += byteCnt;
                bytesToDeliver -= byteCnt;
            }
            else
            {
                System.arraycopy(readBuffer, readBufferIdx, dstBuf, dstBufOffset + bytesDelivered, bytesToDeliver);
                readBufferIdx += bytesToDeliver;
                bytesDelivered += bytesToDeliver;
                bytesToDeliver = 0;
            }
        }
        
        return(maxByteCnt);
    }
    
    @Override
    public long skip(long nSkip) throws IOException
    {
        throw new IOException("Not implemented");
    }
    
    /**
     * Adds the unread tail of the current segment to the lengths of every queued segment by
     * walking the queue, so its cost grows with the queue length.
     */
    @Override
    public int available() throws IOException
    {   
        int byteCnt = 0;
        if (readBuffer != null)
        {
            byteCnt = readBuffer.length - readBufferIdx;
        }
        
        Iterator<byte[]> itr = audioSegmentQueue.iterator();
        while(itr.hasNext())
        {
            byte [] byteBuf = itr.next();
            byteCnt += byteBuf.length;
        }
        
        return(byteCnt);
    }
    
    @Override
    public void close() throws IOException
    {
        isClosed = true;
    }
    
    @Override
    public boolean markSupported()
    {
        return(false);
    }
    
    @Override
    public void mark(int readlimit)
    {
        // Nothing to do
    }
    
    /**
     * Drops the partly read segment, so its unread bytes are lost; the queue, the fill counters
     * and hasAudioStarted are left unchanged.
     */
    @Override
    public void reset() throws IOException
    {
        readBuffer = null;
        readBufferIdx = 0;
    }
}
