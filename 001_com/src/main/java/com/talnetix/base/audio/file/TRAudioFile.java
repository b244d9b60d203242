package com.talnetix.base.audio.file;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The recorded conversation in the TRC file format.
 * We have several implementations of the TRAudioFile to abstract the processing of the stored TRC file.
 */
public interface TRAudioFile {
	public boolean isEOF();
	public boolean isLastPacketOfFrame();
	public long getStartTimeGMT();
	public long getEndTimeGMT();
	public int getNumberOfStreams();
	public StreamInfoSummary[] getStreamInfos();
	public String[] getHeaderInfo() throws IOException;
	public void skipHeader() throws IOException;
	public long getFilePosition() throws IOException;
	public void close() throws IOException;
	public void seek(long position) throws IOException;
	public int seekRelativeTime(int timeinms) throws IOException;
	public long seekAbsoluteTime(long timeinms) throws IOException;
	/**
	 * Rewrites the file header with customHeader and the given list of StreamInfoSummary objects.
	 */
	public void updateHeader(String customHeader, ArrayList asis)
		throws IOException;
	public void addAudioData(Packet packet) throws IOException;
	public Packet readAudioData() throws IOException;
	public void endPage() throws IOException;
	public int getLengthMs() throws IOException;

}
