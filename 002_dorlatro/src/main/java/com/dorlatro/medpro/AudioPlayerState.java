/*
 * Playback states; a player set BROKEN ignores later play and stop requests.
 */
package com.dorlatro.medpro;

/*
 * AudioPlayerState
 */
enum AudioPlayerState {
	IDLE,
	PLAYING,
	PAUSED,
	BROKEN;
}
