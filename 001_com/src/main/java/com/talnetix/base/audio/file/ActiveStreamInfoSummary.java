/*
 * Pairs one stream's StreamInfoSummary with the file and stream positions it was found at;
 * getCodec and setCodec go straight to the wrapped summary, so setting the codec here changes that
 * shared object.
 */
package com.talnetix.base.audio.file;

public class ActiveStreamInfoSummary {
	private StreamInfoSummary sis;
	private int fileIndex;
	private int streamIndex;

	public ActiveStreamInfoSummary(int fileIndex, int streamIndex, StreamInfoSummary sis) {
		this.fileIndex = fileIndex;
		this.streamIndex = streamIndex;
		this.sis = sis;
	}
	public String getCodec() {
		return sis.getCodec();
	}
	public void setCodec(String codec) {
		sis.setCodec(codec);
	}
	public int getFileIndex() {
		return fileIndex;
	}
	public void setFileIndex(int fileIndex) {
		this.fileIndex = fileIndex;
	}
	public int getStreamIndex() {
		return streamIndex;
	}
	public void setStreamIndex(int streamIndex) {
		this.streamIndex = streamIndex;
	}
}
