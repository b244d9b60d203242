/*
 * Converts one recording whose streams are all A-law or u-law into a Speex copy, written beside it
 * under the name from getOutFileName. transcodeFile runs the steps in a fixed order.
 * initWorkingFiles opens the input, checks each stream's codec and packet rate, builds the output
 * header and stream summaries, and opens the output. doTranscode then copies packets one by one,
 * transcoding audio and silence packets per stream, and closeWorkingFiles releases both files. The
 * open files and the per-stream transcoder array are fields set by initWorkingFiles and read by
 * the later steps.
 */
package com.talnetix.dom.transcoder;

import com.talnetix.app.bom.EncoderNames;
import com.talnetix.base.audio.codec.ALaw2SpeexTranscoder;
import com.talnetix.base.audio.codec.Transcoder;
import com.talnetix.base.audio.codec.ULaw2SpeexTranscoder;
import com.talnetix.base.audio.file.AudioFileUtility;
import com.talnetix.base.audio.file.Packet;
import com.talnetix.base.audio.file.StreamInfoSummary;
import com.talnetix.base.audio.file.TRVoipTRCBufferedFile;
import com.talnetix.base.audio.file.TRVoipTRCFile;
import com.talnetix.tech.util.FileMgr;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class SpeexFileTranscoder {
    private static Logger logger = Logger.getLogger("com.talnetix.dom.transcoder");
    
    private TRVoipTRCFile inFile = null;
    private TRVoipTRCBufferedFile outFile = null;
    
    /**
     * Indexed by stream number: slot i is filled by initWorkingFiles for input stream i and read
     * by transcodePacket using the packet's own stream number.
     */
    private Transcoder [] transcoder = new Transcoder[MAX_STREAMS];
    
    public static final int MAX_STREAMS = 10;
    
    /**
     * Appends ".out" to the input path, so "call.trc" becomes "call.trc.out"; SpeexTranscoder
     * calls this too, to find the output after a successful run.
     */
    public static String getOutFileName(String fileName) {
        return fileName + ".out";
    }
    
    public SpeexFileTranscoder() {
        for(int i = 0; i < MAX_STREAMS; i++) {
            transcoder[i] = null;
        }
    }
    
    /**
     * Returns 0 on success, -1 if the input is unreadable, -2 if an encoding or rate is
     * unsupported, and -3 if the output cannot be created or written. A stale output file is removed first,
     * and again after a failed init or transcode, so no partial output is left behind.
     */
    public int transcodeFile(String fileName) {
        String outFileName = getOutFileName(fileName);
        if (FileMgr.fileExists(outFileName)) {
            FileMgr.deleteFile(outFileName);
        }
        
        int initResult = initWorkingFiles(fileName);
        if (initResult != 0) {
            // The files are closed even when init fails, because inFile may already be open when a
            // later check returns -2 or -3.
            closeWorkingFiles();
            if (FileMgr.fileExists(outFileName)) {
                FileMgr.deleteFile(outFileName);
            }            
            return initResult;
        }
        
        int transcodeResult = doTranscode();
        
        // A failed close of the output turns an otherwise successful result into -3; an earlier
        // error code is kept unchanged.
        if (!closeWorkingFiles() && transcodeResult == 0) {
            transcodeResult = -3;
        }
        
        if (transcodeResult != 0) {
            if (FileMgr.fileExists(outFileName)) {
                FileMgr.deleteFile(outFileName);
            }
            return transcodeResult;
        }
        
        return 0;
    }
    
    /**
     * Packets with no data are not transcoded: an empty packet with the same stream, time and type
     * is returned instead.
     */
    private Packet transcodePacket(Packet inPacket) {
        if ( (inPacket == null) || (inPacket.getData() == null) || (inPacket.getData().length <= 0) ) {
            Packet p = new Packet(inPacket.getStreamNumber(), inPacket.getTime());
            p.setPacketType(inPacket.getPacketType());
            return p;            
        }
        
        int dataLen = inPacket.getData().length;
        // The target buffer has the input's length, and the output packet is built with the length
        // the transcoder returns, so only that many bytes count as data.
        byte [] target = new byte[dataLen];
              
        int streamNumber = inPacket.getStreamNumber();
        long time = inPacket.getTime();
        
        // Uses the transcoder chosen for this packet's stream in initWorkingFiles.
        int targetLen = transcoder[streamNumber].transcode(inPacket.getData(), 0, dataLen, target, 0);
        return new Packet(target, targetLen, streamNumber, time);
    }
    
    /**
     * Reads packets until end of file and writes each to the output, ending a page whenever the
     * input reports the last packet of a frame, so output pages follow input frame boundaries.
     * Returns 0 at the end, -1 when a read fails and -3 when a write fails.
     */
    private int doTranscode() {
        Packet outPacket = null;
        
        while (!inFile.isEOF()) {
            
            Packet inPacket = null;
            try {
                inPacket = inFile.readAudioData();
            } catch (IOException e) {
                logger.error(e);
                return -1;
            }
            
            // The packet read when the end is reached, or a null packet, is not written; the
            // current page is ended instead so the last output page is closed before the loop
            // stops.
            if ((inFile.isEOF()) || (inPacket == null)) {
                try {
                    outFile.endPage();
                } catch (IOException e) {
                    logger.error(e);
                    return -3;
                }
                break;
            }
            
            // Audio and silence packets carry encoded data and are transcoded, while missing,
            // stream start and stream end packets are copied as they are.
            switch(inPacket.getPacketType()) {
            case Packet.AUDIO_PACKET:
            case Packet.SILENCE_PACKET:
                outPacket = transcodePacket(inPacket);
                break;
                
            case Packet.MISSING_PACKET:
            case Packet.STREAM_START_PACKET:
            case Packet.STREAM_END_PACKET:
                outPacket = new Packet(inPacket);
                break;
            }
            
            try {
                outFile.addAudioData(outPacket);
                if (inFile.isLastPacketOfFrame()) {
                    outFile.endPage();
                }
                
            } catch (IOException e) {
                logger.error(e);
                return -3;
            }
        }
        
        return 0;
    }
    
    /**
     * Returns -1 if the input cannot be opened, read or cast to a TRVoipTRCFile, -2 at the first
     * stream with an unsupported codec or rate, and -3 if the output cannot be created.
     */
    private int initWorkingFiles(String fileName) {
        StreamInfoSummary [] inStreamInfoSummary = null;
        String [] inHeaderInfo = null;
        
        try {
            inFile = TRVoipTRCFile.class.cast(AudioFileUtility.openForReading(fileName));
            inStreamInfoSummary = inFile.getStreamInfos();
            inHeaderInfo = inFile.getHeaderInfo();
        } catch (Exception e) {
            logger.error("Damaged file detected: " + fileName, e);
            return -1;
        }
        
        StringBuffer outHeaderInfo = new StringBuffer();
        // Header lines are copied one per line, except index 17, which holds the encoding and is
        // replaced by the Speex encoder value; SpeexTranscoder rewrites the same index when it
        // corrects a header.
        for(int i = 0; i < inHeaderInfo.length; i++) {
            if (i == 17) {
                // Replace encoding with SPEEX.
                outHeaderInfo.append(EncoderNames.getEncoderValue("SPEEX"));
            } else {
                outHeaderInfo.append(inHeaderInfo[i]);
            }
            outHeaderInfo.append("\n");
        }
        
        ArrayList outStreamInfoSummaries = new ArrayList(inStreamInfoSummary.length);
        
        for(int i = 0; i < inStreamInfoSummary.length; i++) {
            boolean canTranscode = false;
            // PCMA streams get an A-law transcoder and PCMU streams a u-law one; any other codec
            // rejects the whole file.
            if (inStreamInfoSummary[i].getCodec().equals("PCMA")) {
                transcoder[i] = new ALaw2SpeexTranscoder();
                canTranscode = true;
            } else if (inStreamInfoSummary[i].getCodec().equals("PCMU")) {
                transcoder[i] = new ULaw2SpeexTranscoder();
                canTranscode = true;
            }
            
            if (canTranscode) {
                // Only packet rates that are multiples of 20 ms can be transcoded.
                canTranscode = (inStreamInfoSummary[i].getAudioPacketRate() % 20 == 0);
            }
            
            // For example, a rate of 60 passes because 60 % 20 is 0, while 30 leaves 10 and the
            // file is rejected with -2.
            if (!canTranscode) {
                logger.error("Cannot transcode file " + fileName + ", incompatible encoding or frame rate");
                return -2;
            }
            
            // Each output stream keeps the input's start time, end time and packet rate; only the
            // codec changes to SPEEX.
            StreamInfoSummary sis = new StreamInfoSummary(inStreamInfoSummary[i].getStartTime(),
                    inStreamInfoSummary[i].getEndTime(), inStreamInfoSummary[i].getAudioPacketRate(),
                    inStreamInfoSummary[i].getCodec());
            sis.setCodec("SPEEX");
            outStreamInfoSummaries.add(sis);
        }
        
        String outFileName = getOutFileName(fileName);
        
        try {
            outFile = TRVoipTRCBufferedFile.class.cast(
                    AudioFileUtility.openForWriting(outFileName, inFile.getStartTimeGMT(), outStreamInfoSummaries, outHeaderInfo.toString()));
        } catch (Exception ioe) {
            logger.error("Cannot create file: " + outFileName, ioe);
            return -3;
        }
        
        return 0;
    }
    
    /**
     * Returns false if the output cannot be closed, as its buffered data is then not all written.
     * The fields are nulled so a repeated call does nothing.
     */
    private boolean closeWorkingFiles() {
        boolean closed = true;
        if (inFile != null) {
            // A failure to close the input is ignored and does not change the result.
            try { inFile.close(); } catch (IOException e) {}
            inFile = null;
        }
        if (outFile != null) {
            try { outFile.close(); } catch (IOException e) { logger.error(e); closed = false; }
            outFile = null;
        }
        return closed;
    }
}
