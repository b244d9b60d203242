package com.talnetix.base.audio;

/**
 * Receives the progress of a playback: the time of the media being played and the end of the
 * played files.
 */
public interface PlaybackTimeListener {
	/**
	 * @param time the time stamp of the media now being played
	 */
	public void currentPlaybackTime(long time);

	public void handleEndOfFile();
}
