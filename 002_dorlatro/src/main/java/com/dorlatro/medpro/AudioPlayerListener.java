package com.dorlatro.medpro;

/**
 * AudioPlayerListener - audio player control events
 */
public interface AudioPlayerListener {
	/**
	 * Sent from the player's lock holder or timer thread.
	 */
	public void handelAudioPlayerEvent(AudioPlayerEvent evt);
	
	public void handleAudioPlayerPlayPosition(long playTime);
}
