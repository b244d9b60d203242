package com.dorlatro.medpro;

/**
 * AudioPlayerEvent - audio player events.
 */
public enum AudioPlayerEvent {
	/**
	 * PLAY is sent on both play() and resume().
	 */
	PLAY,
	PAUSE,
	STOP;
}
