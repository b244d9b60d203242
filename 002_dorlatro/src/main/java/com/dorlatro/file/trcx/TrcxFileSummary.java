/*
 * Plain holder of public fields for a TRCX file summary: the header, Integer-keyed maps of
 * general, audio, data and metadata stream summaries, the last sequence number and time position,
 * and a map of last packets. Every field starts null or zero and nothing here fills it.
 */
package com.dorlatro.file.trcx;

import com.dorlatro.file.trcx.stream.TrcxAudioStreamSummary;
import com.dorlatro.file.trcx.stream.TrcxDataStreamSummary;
import com.dorlatro.file.trcx.stream.TrcxStreamSummary;

import java.util.Map;

/**
 * Collection of summary data for a TRCX file.
 *
 */
public class TrcxFileSummary {
	public TrcxFileHeader fileHeader = null;
	public Map<Integer, TrcxStreamSummary>          streamSummaries     = null;
	public Map<Integer, TrcxAudioStreamSummary>     audioStreamSummaries     = null;
	public Map<Integer, TrcxDataStreamSummary>      dataStreamSummaries     = null;
	public Map<Integer, TrcxDataStreamSummary> metaDataStreamSummaries = null;
	public long                                     lastSequenceNumber  = 0L;
	public long                                     lastTimePosition    = 0L;
	public Map<Integer, TrcxFilePacket> lastPackets         = null;
}
