/*
 * Reads TRCX files packet by packet to summarize their streams. A private builder takes the
 * packets in file order and keeps one record per stream number: start and end sequence numbers and
 * time positions, sequence gaps, end state, format or wrapped key, and byte and duration totals
 * for audio. getStreamBuilder runs one full pass, and each public per-kind query calls it, so
 * every call reopens and rereads the whole file. getFileSummary makes its own pass with the same
 * builder, adds checks that global sequence numbers and time positions never go down, and keeps
 * the last packet seen on each stream.
 */
package com.dorlatro.file;

import com.dorlatro.file.trcx.TrcxFileHeader;
import com.dorlatro.file.trcx.TrcxFilePacket;
import com.dorlatro.file.trcx.TrcxFileReader;
import com.dorlatro.file.trcx.TrcxFileSummary;
import com.dorlatro.file.trcx.TrcxOrdinalException;
import com.dorlatro.file.trcx.TrcxPacketType;
import com.dorlatro.file.trcx.TrcxSkipException;
import com.dorlatro.file.trcx.stream.TrcxAudioStreamSummary;
import com.dorlatro.file.trcx.stream.TrcxDataStreamSummary;
import com.dorlatro.file.trcx.stream.TrcxEncryptedStreamSummary;
import com.dorlatro.file.trcx.stream.TrcxStreamException;
import com.dorlatro.file.trcx.stream.TrcxStreamStats;
import com.dorlatro.file.trcx.stream.TrcxStreamSummary;
import com.dorlatro.media.AudioMediaFormat;
import com.dorlatro.media.AudioMediaFormatUtility;
import com.dorlatro.media.DataMediaFormat;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

public class TrcxFileUtility {

    /**
     * Builds summaries as process is given packets in file order. A stream's start packet must
     * come before its other packets, or process throws. The kind maps hold the same summary
     * objects that ssMap holds.
     */
    private static class TrcxStreamSummaryBuilder {
		/**
		 * Holds every started stream of any kind. Later packets look up their stream here, and it
		 * is the only map checked for duplicate starts.
		 */
		private Map<Integer, TrcxStreamSummary> ssMap = new Hashtable<Integer, TrcxStreamSummary>();
		private Map<Integer, TrcxAudioStreamSummary> assMap = new Hashtable<Integer, TrcxAudioStreamSummary>();
		/**
		 * Holds both data and metadata streams, since both kinds of start packet add to it.
		 */
		private Map<Integer, TrcxDataStreamSummary> dssMap = new Hashtable<Integer, TrcxDataStreamSummary>();
		/**
		 * Holds only streams begun by METADATA_STREAM_START; each of these is also in dssMap.
		 */
		private Map<Integer, TrcxDataStreamSummary> mssMap = new Hashtable<Integer, TrcxDataStreamSummary>();
        private Map<Integer, TrcxEncryptedStreamSummary> essMap = new Hashtable<Integer, TrcxEncryptedStreamSummary>();
		
        public TrcxStreamSummaryBuilder() {
        }
        
		/**
		 * Returns the live map, not a copy, so later process calls change what the caller holds.
		 */
		public Map<Integer, TrcxStreamSummary> getStreamSummaries() {
			return ssMap;
		}

        public Map<Integer, TrcxAudioStreamSummary> getAudioStreamSummaries() {
            return assMap;
        }
        
        public Map<Integer, TrcxDataStreamSummary> getDataStreamSummaries() {
            return dssMap;
        }
        
        public Map<Integer, TrcxDataStreamSummary> getMetaDataStreamSummaries() {
            return mssMap;
        }
        
        public Map<Integer, TrcxEncryptedStreamSummary> getEncryptedStreamSummaries() {
            return essMap;
        }
        
		/**
		 * Dispatches on packet type; types with no case, ENCRYPTED packets among them, are
		 * ignored. Throws TrcxStreamException for a duplicate start, for a packet whose stream was
		 * never started, or for a start packet without data.
		 */
		public void process(TrcxFilePacket p) throws TrcxStreamException, IOException {
		    switch (p.getPacketType()) {
                case AUDIO_STREAM_START:
                    // A start packet without format data is an error; it never yields an empty
                    // stream.
                    if ((p.getData() != null) && (p.getData().length > 0)) {
                        Integer ssKey = new Integer(p.getStreamNumber());
                        // A stream number can be started only once across all kinds, so a data
                        // start on a number already used by audio also counts as a duplicate.
                        if (ssMap.containsKey(ssKey)) {
                            throw new TrcxStreamException("Duplicate start packet for stream: " + p.getStreamNumber());
                        }
                        TrcxAudioStreamSummary ss = new TrcxAudioStreamSummary();
                        ssMap.put(ssKey, ss);
                        assMap.put(ssKey, ss);
                        ss.streamNumber = p.getStreamNumber();
                        ss.startSequenceNumber = p.getStreamSequenceNumber();
                        // Start and end values begin equal; later packets move only the end
                        // values.
                        ss.endSequenceNumber = p.getStreamSequenceNumber();
                        ss.startTimePosition = p.getTimePosition();
                        ss.endTimePosition = p.getTimePosition();
                        ss.hasEnded = false;
                        ss.format = new AudioMediaFormat();
                        // The format decoded here is needed later by AUDIO_GAP to turn a duration
                        // into a byte count.
                        ss.format.fromByteArray(p.getData());
                    } else {
                        throw new TrcxStreamException("Missing format data for stream: " + p.getStreamNumber());
                    }
                    break;
                case DATA_EVENT:
                case METADATA_EVENT:
                {
                    Integer ssKey = new Integer(p.getStreamNumber());
                    TrcxStreamSummary ss = ssMap.get(ssKey);
                    if (ss == null) {
                        throw new TrcxStreamException("Missing start packet for stream: " + p.getStreamNumber());
                    }
                    // Counts the sequence numbers missing between this packet and the previous one
                    // on the same stream. Example: previous end 4, this packet 7, gap (7-4)-1 = 2.
                    // Consecutive numbers give 0, and a repeated number gives -1, which lowers the
                    // total.
                    long seqNoGap = (p.getStreamSequenceNumber()-ss.endSequenceNumber) - 1;
                    ss.sequenceNumberGaps += seqNoGap;
                    ss.endSequenceNumber = p.getStreamSequenceNumber();
                    ss.endTimePosition = p.getTimePosition();
                }
                    break;
                case AUDIO_SEGMENT:
                {
                    Integer ssKey = new Integer(p.getStreamNumber());
                    // The cast needs the stream to have been started by AUDIO_STREAM_START; a data
                    // or encrypted stream under this number makes it throw ClassCastException.
                    TrcxAudioStreamSummary ss = (TrcxAudioStreamSummary)ssMap.get(ssKey);
                    if (ss == null) {
                        throw new TrcxStreamException("Missing start packet for stream: " + p.getStreamNumber());
                    }
                    long seqNoGap = (p.getStreamSequenceNumber()-ss.endSequenceNumber) - 1;
                    ss.sequenceNumberGaps += seqNoGap;
                    ss.endSequenceNumber = p.getStreamSequenceNumber();
                    ss.endTimePosition = p.getTimePosition();
                    // A segment's data counts both as media bytes and toward the total.
                    ss.stats.mediaBytes += p.getData().length;
                    ss.stats.totalBytes += p.getData().length;
                    ss.stats.totalDuration += p.getTimeDuration();
                }
                    break;
                case AUDIO_GAP:
                {
                    Integer ssKey = new Integer(p.getStreamNumber());
                    TrcxAudioStreamSummary ss = (TrcxAudioStreamSummary)ssMap.get(ssKey);
                    if (ss == null) {
                        throw new TrcxStreamException("Missing start packet for stream: " + p.getStreamNumber());
                    }
                    long seqNoGap = (p.getStreamSequenceNumber()-ss.endSequenceNumber) - 1;
                    ss.sequenceNumberGaps += seqNoGap;
                    ss.endSequenceNumber = p.getStreamSequenceNumber();
                    ss.endTimePosition = p.getTimePosition();
                    // A gap carries no media data. Its duration is converted to the bytes the
                    // stream's format would need for that time and added only to the total;
                    // mediaBytes is left unchanged.
                    ss.stats.totalBytes += AudioMediaFormatUtility.getBytesInDuration(ss.format, p.getTimeDuration());
                    ss.stats.totalDuration += p.getTimeDuration();
                }
                    break;
                case DATA_STREAM_START:
                case METADATA_STREAM_START:
                    if ((p.getData() != null) && (p.getData().length > 0)) {
                        Integer ssKey = new Integer(p.getStreamNumber());
                        if (ssMap.containsKey(ssKey)) {
                            throw new TrcxStreamException("Duplicate start packet for stream: " + p.getStreamNumber());
                        }
                        TrcxDataStreamSummary ss = new TrcxDataStreamSummary();
                        ssMap.put(ssKey, ss);
                        dssMap.put(ssKey, ss);
                        // Metadata streams go into three maps, plain data streams into two.
                        if (p.getPacketType() == TrcxPacketType.METADATA_STREAM_START) {
                            mssMap.put(ssKey, ss);
                        }
                        ss.streamNumber = p.getStreamNumber();
                        ss.startSequenceNumber = p.getStreamSequenceNumber();
                        ss.endSequenceNumber = p.getStreamSequenceNumber();
                        ss.startTimePosition = p.getTimePosition();
                        ss.endTimePosition = p.getTimePosition();
                        ss.hasEnded = false;
                        ss.format = new DataMediaFormat();
                        ss.format.fromByteArray(p.getData());
                    } else {
                        throw new TrcxStreamException("Missing format data for stream: " + p.getStreamNumber());
                    }
                    break;
                case STREAM_TBC:
                case STREAM_END:
                {
                    Integer ssKey = new Integer(p.getStreamNumber());
                    TrcxStreamSummary ss = ssMap.get(ssKey);
                    if (ss == null) {
                        throw new TrcxStreamException("Missing start packet for stream: " + p.getStreamNumber());
                    }
                    long seqNoGap = (p.getStreamSequenceNumber()-ss.endSequenceNumber) - 1;
                    ss.sequenceNumberGaps += seqNoGap;
                    ss.endSequenceNumber = p.getStreamSequenceNumber();
                    ss.endTimePosition = p.getTimePosition();
                    // Both STREAM_END and STREAM_TBC mark the stream as ended; toBeContinued tells
                    // them apart.
                    ss.hasEnded = true;
                    ss.toBeContinued = (p.getPacketType() == TrcxPacketType.STREAM_TBC);
                    if (ss instanceof TrcxAudioStreamSummary) {
                        TrcxAudioStreamSummary ass = (TrcxAudioStreamSummary)ss;
                        // If an audio end packet carries stats, they replace the totals built up
                        // from segments and gaps; with no data, the built-up totals stay.
                        if ((p.getData() != null) && (p.getData().length > 0)) {
                            ass.stats = new TrcxStreamStats();
                            ass.stats.fromByteArray(p.getData());
                        }
                    }
                }
                    break;
                case ENCRYPTED_STREAM_START:
                    if ((p.getData() != null) && (p.getData().length > 0)) {
                        Integer ssKey = new Integer(p.getStreamNumber());
                        if (ssMap.containsKey(ssKey)) {
                            throw new TrcxStreamException("Duplicate start packet for stream: " + p.getStreamNumber());
                        }
                        TrcxEncryptedStreamSummary es = new TrcxEncryptedStreamSummary();
                        ssMap.put(ssKey, es);
                        essMap.put(ssKey, es);
                        es.streamNumber = p.getStreamNumber();
                        es.startSequenceNumber = p.getStreamSequenceNumber();
                        es.endSequenceNumber = p.getStreamSequenceNumber();
                        es.startTimePosition = p.getTimePosition();
                        es.endTimePosition = p.getTimePosition();
                        es.hasEnded = false;
                        // The wrapped key bytes are kept as given; decrypt unwraps them from this
                        // field.
                        es.cryptoData = p.getData();
                    } else {
                        throw new TrcxStreamException("Missing crypto data for stream: " + p.getStreamNumber());
                    }
                    break;

                default:
                    break;
		    }
		}
	}
	
    /**
     * Reads the whole file, skipping packets the reader marks as skippable, and stops at EOF. The
     * reader is closed even when process throws, and that exception passes on to the caller.
     */
    private static TrcxStreamSummaryBuilder getStreamBuilder(String trcxFileName) throws IOException {
        TrcxStreamSummaryBuilder ssBuilder = new TrcxStreamSummaryBuilder();
        
        TrcxFileReader fr = new TrcxFileReader(new File(trcxFileName));
        try {

            while (true) {

                TrcxFilePacket p = null;
                try {
                    p = fr.getPacket();
                } catch (TrcxSkipException ts) {
                    continue;
                } catch (EOFException ee) {
                    break;
                }
                
                ssBuilder.process(p);
            }
            
        } finally {
            fr.close();
        }
        return ssBuilder;
    }
    
    /**
     * Opens the file only to read its header and closes the reader before returning.
     */
    public static TrcxFileHeader getHeader(String trcxFileName) throws IOException {
        TrcxFileReader fr = new TrcxFileReader(new File(trcxFileName));
        TrcxFileHeader fh = fr.getFileHeader();
        fr.close();
        return fh;
    }
    
	/**
	 * A null name is rejected with IllegalArgumentException. Each packet after the first must have
	 * a global sequence number and time position no lower than the previous packet's; equal values
	 * pass. Example: time positions 10, 10, 9 fail at the third packet. The builder sees each
	 * packet before this check runs.
	 */
	public static TrcxFileSummary getFileSummary(String trcxFileName) throws IOException {
		
		if (trcxFileName == null) {
			throw new IllegalArgumentException("Specify file name");
		}
		
		TrcxFileSummary fileSummary = new TrcxFileSummary();

		fileSummary.lastPackets = new Hashtable<Integer, TrcxFilePacket>();
		
		TrcxStreamSummaryBuilder ssBuilder = new TrcxStreamSummaryBuilder();
		
        TrcxFileReader fr = new TrcxFileReader(new File(trcxFileName));
        try {

            boolean isFirstPacket = true;
            while (true) {

                TrcxFilePacket p = null;
                try {
                    p = fr.getPacket();
                } catch (TrcxSkipException ts) {
                    continue;
                } catch (EOFException ee) {
                    break;
                }
                
                ssBuilder.process(p);

                // The first packet has nothing to compare with, so the ordering check starts with
                // the second.
                if (!isFirstPacket) {
                    if (p.getGlobalSequenceNumber() < fileSummary.lastSequenceNumber) {
                        throw new TrcxOrdinalException("Bad packet sequence in TRCX file: " + trcxFileName);
                    }
                    if (p.getTimePosition() < fileSummary.lastTimePosition) {
                        throw new TrcxOrdinalException("Bad time position sequence in TRCX file: " + trcxFileName);
                    }
                }
                isFirstPacket = false;
                
                // The last values are updated after the check, so each packet is compared only
                // with the one just before it.
                fileSummary.lastSequenceNumber = p.getGlobalSequenceNumber();
                fileSummary.lastTimePosition = p.getTimePosition();
                
                // Keyed by stream number, and each later packet overwrites the earlier one, so
                // each stream keeps only its last packet.
                fileSummary.lastPackets.put(new Integer(p.getStreamNumber()), p);
            }
            
            // The header and stream maps are stored only if the whole pass completes without
            // throwing.
            fileSummary.fileHeader = fr.getFileHeader();
            
            fileSummary.streamSummaries = ssBuilder.getStreamSummaries();
            fileSummary.audioStreamSummaries = ssBuilder.getAudioStreamSummaries();
            fileSummary.dataStreamSummaries = ssBuilder.getDataStreamSummaries();
            fileSummary.metaDataStreamSummaries = ssBuilder.getMetaDataStreamSummaries();
            
        } finally {
            fr.close();
        }

        return fileSummary;
	}
	
	/**
	 * Each per-kind getter below rereads the whole file; getFileSummary returns four of these maps
	 * from a single pass.
	 */
	public static Map<Integer, TrcxStreamSummary> getStreamSummaries(String trcxFileName) throws IOException {
        TrcxStreamSummaryBuilder ssBuilder = getStreamBuilder(trcxFileName);
		return ssBuilder.getStreamSummaries();
	}

    public static Map<Integer, TrcxAudioStreamSummary> getAudioStreamSummaries(String trcxFileName) throws IOException {
        TrcxStreamSummaryBuilder ssBuilder = getStreamBuilder(trcxFileName);
        return ssBuilder.getAudioStreamSummaries();
    }
    
    public static Map<Integer, TrcxDataStreamSummary> getDataStreamSummaries(String trcxFileName) throws IOException {
        TrcxStreamSummaryBuilder ssBuilder = getStreamBuilder(trcxFileName);
        return ssBuilder.getDataStreamSummaries();
    }
    
    public static Map<Integer, TrcxDataStreamSummary> getMetaDataStreamSummaries(String trcxFileName) throws IOException {
        TrcxStreamSummaryBuilder ssBuilder = getStreamBuilder(trcxFileName);
        return ssBuilder.getMetaDataStreamSummaries();
    }
    
    /**
     * decrypt calls this to find the wrapped key of stream 0.
     */
    public static Map<Integer, TrcxEncryptedStreamSummary> getEncryptedStreamSummaries(String trcxFileName) throws IOException {
        TrcxStreamSummaryBuilder ssBuilder = getStreamBuilder(trcxFileName);
        return ssBuilder.getEncryptedStreamSummaries();
    }

}
