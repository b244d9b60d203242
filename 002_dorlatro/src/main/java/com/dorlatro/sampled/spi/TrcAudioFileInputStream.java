/*
 * Turns the pages of a TRC file, read through TrcFileReader, into one byte stream of audio. open
 * reads the header, fixes the sample unit size from the first stream's codec and loads the first
 * page holding audio. getData then loads each later page into dataBuffer, with one array per
 * stream. read walks that page, interleaving the streams one sample unit at a time and giving a
 * codec-dependent fill byte for a stream with no data, and loads the next page once the longest
 * stream buffer is used up. The bulk read and skip go through read one byte at a time, and a
 * failure to load a page is reported as end of stream.
 */
package com.dorlatro.sampled.spi;

import com.dorlatro.file.trc.TrcFileConstants;
import com.dorlatro.file.trc.TrcFileHeader;
import com.dorlatro.file.trc.TrcFilePacket;
import com.dorlatro.file.trc.TrcFilePage;
import com.dorlatro.file.trc.TrcFileReader;
import com.dorlatro.file.trc.TrcFileStreamSummary;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class TrcAudioFileInputStream extends InputStream {
    
    private TrcFileReader fileReader;
    private TrcFileHeader fileHeader;

    private TrcFilePage currentPage;
    
    /**
     * Size in bytes of one sample unit of the first stream's codec; streams are interleaved in
     * units of this size, and stored packet data must be a whole number of units. sampleByteIdx
     * counts the bytes of the current unit already returned.
     */
    private int sampleByteCnt;
    private int sampleByteIdx;
 
    /**
     * Null means a new page must be loaded; whenever getData leaves it non-null, at least one
     * entry holds one full sample unit or more.
     */
    private byte[][] dataBuffer; // 1st dimension is stream number
    /**
     * Stream whose bytes read returns next.
     */
    private int dataBufferIdx;

    /**
     * Byte position within the page, shared by all streams; it is rewound by one unit for each
     * stream after the first within an interleaving round.
     */
    private int byteIdx;
    
    /**
     * Fill byte for a stream that has no data at the current position: 127 for the PCMA or PCMU
     * codecs, 0 for any other.
     */
    private byte getSilenceByte(int streamIdx) {
        final TrcFileStreamSummary ss = this.fileHeader.getStreamSummaryList().get(streamIdx);
        byte b = 0;
        if (ss.isCodecPcma() || ss.isCodecPcmu()) b = (byte) 127;
        return b;
    }
    
    /**
     * Loads the next page and stores the data of its audio, silence and missing packets by stream
     * number, so a later packet for the same stream replaces an earlier one. Start and end packets
     * are skipped, and any other packet type throws. If no stream ends up with a full sample unit,
     * dataBuffer stays null and the caller must load another page.
     */
    private void getData() throws IOException {
        this.dataBuffer = null;
        this.currentPage = this.fileReader.getPage();
        
        // READ ALL PACKETS OF THE CURRENT PAGE
        TrcFilePacket packet;
        while ((packet = this.currentPage.getPacket()) != null) {
            
            switch (packet.getPacketType()) {
                case TrcFileConstants.AUDIO_PACKET:
                case TrcFileConstants.SILENCE_PACKET:
                case TrcFileConstants.MISSING_PACKET:

                    if (this.dataBuffer == null) {
                        // Allocated on the first data packet of the page and sized to the stream
                        // count in the header.
                        this.dataBuffer = new byte[this.fileHeader.getStreamSummaryList().size()][];
                        for (int idx=0; idx<this.dataBuffer.length; idx++) {
                            this.dataBuffer[idx] = null;
                        }
                    }
                    
                    final int streamNo = packet.getStreamNumber();
                    if (streamNo >= this.dataBuffer.length) throw new IOException("Corrupt TRC file. Packet is from stream that does not exist");
                    this.dataBuffer[streamNo] = packet.getData();
                    // Example with sampleByteCnt 38: a 76-byte packet is kept, while a 75-byte
                    // packet is discarded so that its stream reads as fill bytes.
                    if (this.dataBuffer[streamNo] != null && this.dataBuffer[streamNo].length%this.sampleByteCnt != 0) this.dataBuffer[streamNo] = null; // CURRENT PAGE APPEARS TO BE CORRUPT

                    boolean hasBuffer = false;
                    for (int idx=0; idx<this.dataBuffer.length; idx++) {
                        if (this.dataBuffer[idx] != null && this.dataBuffer[idx].length >= sampleByteCnt) {
                            hasBuffer = true;
                            break;
                        }
                    }
                    // At this point every entry is null or empty, since any kept buffer is a whole
                    // number of units, so nothing is lost; a later packet on the page allocates a
                    // fresh array.
                    if (hasBuffer == false) this.dataBuffer = null;
                    break;
                
                case TrcFileConstants.STREAM_START_PACKET: // AUDIO START
                case TrcFileConstants.STREAM_END_PACKET: // AUDIO END
                    break;
                    
                default:
                    throw new IOException("Do not know how to read this TRC file");
            }
        }
        
        this.byteIdx = 0;
        this.dataBufferIdx = 0;
        this.sampleByteIdx = 0;
    }
    
    private void open() throws IOException {
        this.fileHeader = this.fileReader.getFileHeader();
        
        final TrcFileStreamSummary firstStream = this.fileHeader.getStreamSummaryList().get(0);
        
        // The codec must be known before the first getData call, because getData checks packet
        // lengths against sampleByteCnt; an unknown codec throws.
        this.sampleByteCnt = 0;
        this.sampleByteIdx = 0;
        
        if (firstStream.isCodecPcma()) {
            this.sampleByteCnt = 1;
        } else if (firstStream.isCodecPcmu()) {
            this.sampleByteCnt = 1;
        } else if (firstStream.isCodecHqvq()) {
            this.sampleByteCnt = 2;
        } else if (firstStream.isCodecSpeex()) {
            this.sampleByteCnt = 38;
        } else if (firstStream.isCodecAmbeVrp()) { 
            this.sampleByteCnt = 8;
        } else if (firstStream.isCodecPcm()) {
            this.sampleByteCnt = 2;
        } else {
            throw new IOException("Unsupported codec in TRC file");
        }
        
        // GET THE FIRST PAGE WITH DATA OF INTEREST
        while (this.dataBuffer == null) this.getData();
    }
    
    public TrcAudioFileInputStream(TrcFileReader fileReader) throws IOException {
        this.fileReader = fileReader;
        this.currentPage = null;
        
        this.sampleByteCnt = 0;
        this.sampleByteIdx = 0;
        
        this.dataBuffer = null;
        this.dataBufferIdx = 0; 
        
        this.byteIdx = 0;
        
        open();
    }
    
    public TrcAudioFileInputStream(File file) throws IOException {
        this.fileReader = new TrcFileReader(file);
        this.currentPage = null;
        
        this.sampleByteCnt = 0;
        this.sampleByteIdx = 0;
        
        this.dataBuffer = null;
        this.dataBufferIdx = 0; 
        
        this.byteIdx = 0;
        
        open();        
    }
    
    public TrcFileHeader getFileHeader() throws IOException {
        // Set by open, so it is available as soon as construction succeeds.
        return this.fileHeader;
    }
    
    @Override
    public void close() throws IOException {
        this.fileReader.close();
        this.currentPage = null;
        
        this.sampleByteCnt = 0;
        this.sampleByteIdx = 0;
        
        this.dataBuffer = null;
        this.dataBufferIdx = 0; 
        
        this.byteIdx = 0;
    }
    
    @Override
    public int read() throws IOException {
        
        // Pages without data are skipped; any IOException from loading a page is treated as end of
        // data, and each later call tries again.
        while (this.dataBuffer == null) {
            try {
                getData();
            } catch (IOException e) {
                break; // END OF DATA STREAM
            }
        }
                
        byte b;
        if (this.dataBuffer == null) {
            // EMPTY RESULT SET
            return -1;
        }
        
        // GET THE NEXT DATA SAMPLE
        if (this.dataBuffer[this.dataBufferIdx] != null && this.byteIdx < this.dataBuffer[this.dataBufferIdx].length) {
            b = this.dataBuffer[this.dataBufferIdx][this.byteIdx];
        } else {
            // THE CURRENT STREAM DOES NOT HAVE A BUFFER FOR THIS SET OF SAMPLES
            b = this.getSilenceByte(this.dataBufferIdx);
        }
        
        // PREPARE IDX FOR NEXT NEXT READ OPERATION
        this.byteIdx++;
        // Example with two streams and sampleByteCnt 2: bytes come out as s0[0], s0[1], s1[0],
        // s1[1], s0[2], s0[3] and so on. After each unit of stream 0, byteIdx moves back by 2 for
        // stream 1, and it only moves on after the last stream.
        if (this.dataBuffer.length > 1) {
            // READ ACROSS CHANNELS / STREAMS
            this.sampleByteIdx++;
            if (this.sampleByteIdx >= this.sampleByteCnt) {
                this.sampleByteIdx = 0;
                this.dataBufferIdx++;
                if (this.dataBufferIdx >= this.dataBuffer.length) {
                    final int oldDataBufferIdx = this.dataBufferIdx;
                    this.dataBufferIdx = 0;
                    // Finds the first stream present in the page, which the getData invariant
                    // guarantees, then the longest present buffer, whose length bounds the page.
                    int presentIdx = 0;
                    while (this.dataBuffer[presentIdx] == null) {
                        presentIdx++;
                        if (presentIdx == oldDataBufferIdx) break;
                    }
                    for (int idx=presentIdx+1; idx<oldDataBufferIdx; idx++) {
                        if (this.dataBuffer[idx] != null && this.dataBuffer[idx].length > this.dataBuffer[presentIdx].length) presentIdx = idx;
                    }
                    // The page ends when the longest present buffer is used up. A shorter stream
                    // yields fill bytes for the rest of the page, a missing stream for the whole page.
                    if (this.byteIdx >= this.dataBuffer[presentIdx].length) {
                        this.dataBuffer = null;
                    }
                } else {
                    this.byteIdx -= this.sampleByteCnt;
                }
            }
        } else {
            // READ FROM THE ONE AND ONLY BUFFER WE CAN
            if (this.byteIdx >= this.dataBuffer[this.dataBufferIdx].length) {
                this.dataBuffer = null;
            }
        }
        
        return b & 0xff; // UNSIGNED BYTE
    }
    
    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }
    
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        
        // An empty request returns 0 without reading. Otherwise bytes are pulled one at a time
        // through read, so page loading and interleaving apply, and -1 comes back only when no
        // byte could be read.
        if (b.length == 0 || len == 0) return 0;
        
        int bytesRead = 0;
        
        for (int idx=0; idx<len; idx++) {
            int dataValue = read();
            if (dataValue == -1) break; // END OF STREAM
            b[idx + off] = (byte) (dataValue & 0xFF);
            bytesRead++;
        }
        
        return bytesRead == 0 ? -1 : bytesRead; 
    }
    
    @Override
    public long skip(long n) throws IOException {
        
        if (n <= 0) return 0;
        
        long bytesSkipped = 0;
        
        // Consumes bytes through read and returns fewer than n when the data ends.
        while (bytesSkipped < n) {
            int dataValue = read();
            if (dataValue == -1) break;
            bytesSkipped++;
        }
        
        return bytesSkipped;
    }
    
    @Override
    public int available() throws IOException {
        // Example: stream 0 holding 160 bytes, byteIdx at 10 and two streams give (160 - 10 - 1) *
        // 2 = 298.
        return (this.dataBuffer[0].length - this.byteIdx - 1) * this.dataBuffer.length; // THIS IS ONLY AN APPROXIMATION WHEN WORKING WITH MULTIPLE BUFFERS
    }
    
    @Override
    public boolean markSupported() {
        return false;
    }

}
