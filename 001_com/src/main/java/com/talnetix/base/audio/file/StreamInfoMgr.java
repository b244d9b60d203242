/*
 * Answers questions about streams across a set of TRC files given by setFiles, which must be
 * called first since each method indexes into that array. Streams are addressed by file index and
 * by stream index within that file's getStreamInfos array.
 */
package com.talnetix.base.audio.file;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Gives stream informations over a set of audio files.
 */
public class StreamInfoMgr
{
	private TRAudioFile[] files;
	private HashMap activeStreams = new HashMap();

	private Integer getStreamId(int fileIndex, int streamIndex)
	{
		// Id is fileIndex*10+streamIndex, so file 2 stream 3 gives 23; ids stay distinct only
		// while stream indexes are below 10.
		return new Integer(fileIndex * 10 + streamIndex);
	}

	public void setFiles(TRAudioFile[] files)
	{
		this.files = files;
	}

	/**
	 * Flattens all streams, file by file then stream by stream, keeping both indexes in each
	 * entry.
	 */
	public ArrayList getStreamInfoSummaries()
	{
		ArrayList result = new ArrayList();
		for (int filecounter = 0; filecounter < files.length; ++filecounter) {
			StreamInfoSummary infos[] = files[filecounter].getStreamInfos();

			for (int streamcounter = 0; streamcounter < infos.length;
				++streamcounter) {
				StreamInfoSummary info = infos[streamcounter];
				result.add(
					new ActiveStreamInfoSummary(
						filecounter,
						streamcounter,
						info));
			}
		}
		return result;
	}

	public int getNumberStreamsForFile(int fileIndex)
	{
		return files[fileIndex].getNumberOfStreams();
	}

	public String getCodec(int fileIndex, int streamIndex)
	{
		StreamInfoSummary sis = files[fileIndex].getStreamInfos()[streamIndex];
		return sis.getCodec();
	}

	public int getAudioPacketRate(int fileIndex, int streamIndex)
	{
		StreamInfoSummary sis = files[fileIndex].getStreamInfos()[streamIndex];
		return sis.getAudioPacketRate();
	}

	public boolean streamAlreadyEnded(
		long time,
		int fileIndex,
		int streamIndex)
	{

		StreamInfoSummary sis = files[fileIndex].getStreamInfos()[streamIndex];
		// True only when the end lies strictly before time; at time equal to the end the stream
		// has not ended.
		if (sis.getEndTime() < time) {
			return true;
		}
		return false;
	}

	public int getStreamOffset(long time, int fileIndex, int streamIndex)
	{

		StreamInfoSummary sis = files[fileIndex].getStreamInfos()[streamIndex];
		if (time >= sis.getStartTime()) {
			return 0;
		}
		// Gap before the stream starts: start 5000 with time 3000 gives 2000, cast to int.
		return (int) (sis.getStartTime() - time);
	}
}
