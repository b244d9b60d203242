package com.dorlatro.medpro;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AudioPlayer - plays PCM audio data
 */
public class AudioPlayer {
	
	// Members
	// -Static
	private static Logger logger = LoggerFactory.getLogger(AudioPlayer.class);
	
	// -Instance
	protected Object requestLock = new Object();
	/**
	 * Starts IDLE; BROKEN is terminal, since play() and stop() return early from it and nothing
	 * shown leaves it.
	 */
	protected AudioPlayerState state = AudioPlayerState.IDLE;
	protected List<AudioPlayerListener> listenerList = new CopyOnWriteArrayList<AudioPlayerListener>();
    protected PcmAudioDevice audioDevice;
	protected AudioInputStream playAis;
	protected long playTime;
	protected long playTimeOffset;
	protected long playTimeStart;
	protected long playTimeEnd;
	protected boolean playRangeSet;
	protected Timer playDataTimer;
	protected TimerTask playDataTimerTask;
	protected Timer playTimeTimer;
	protected TimerTask playTimeTimerTask;
	protected long bytesToPlay;
	protected long bytesPlayed;
	
	// Methods
	// -Instance
	// -Private
	// --Play audio data from source stream
	private boolean playAudio() {
		synchronized(requestLock) {
			switch(state) {
			case PLAYING:
                byte[] audioSamples = null;
                int readCnt = 0;
                // Truncated to int, so formats with a fractional byte count per ms round down and
                // skip/range offsets drift slightly.
                int bytesPerMs = (int) AudioFormatUtility.getBytesInDuration(playAis.getFormat(), 1);
                
                // Set play time range
                if (!playRangeSet) {
                	playRangeSet = true;
                	// To start from time later than current time, skip source bytes
                	if (playTimeStart > 0) {
                		// Range times are in ms, e.g. 8000 Hz 16-bit mono is 16 bytes/ms, so a
                		// 2000 ms start skips 32000 bytes.
                		long bytesToSkip = bytesPerMs * playTimeStart;
                		
                		if (logger.isDebugEnabled()) {
                			logger.debug("Play start time: " + playTimeStart
                					+ ", bytes to skip: " + bytesToSkip);
                		}
                		
                		// Reused as scratch for skipping; 5000 ms at 16 bytes/ms is an 80000-byte
                		// buffer.
                		audioSamples = new byte[bytesPerMs * 5000]; // Skip in 5 second chunks
                		
                		while(bytesToSkip > 0) {
                			int bytesToRead = (bytesToSkip > audioSamples.length)
                					? audioSamples.length : (int) bytesToSkip;
                			
                			try {
								readCnt = playAis.read(audioSamples, 0, bytesToRead);
								
								if (readCnt < 0) {
									logger.error("Failed to read audio samples");
									
									return false;
								} else if (readCnt == 0) {
									if (logger.isDebugEnabled()) {
										logger.debug("Short skip: " + bytesToSkip + " bytes");
									}
									
									break;
								} else {
									bytesToSkip -= readCnt;
								}
							} catch (IOException e) {
								logger.error("Cannot read audio samples", e);
								return false;
							}
                		}
                	}

                	// Zero means no end limit; the fill loop only enforces the range when
                	// bytesToPlay is positive.
                	bytesToPlay = 0;
                	bytesPlayed = 0;
					if (playTimeEnd > 0) {
						// To end after specific play time, set byte count to play
						bytesToPlay = playTimeEnd * bytesPerMs;
						if (playTimeStart > 0) {
							bytesToPlay -= bytesPerMs * playTimeStart;
						}
						// An end at or before the start would go negative; clamped to zero, which
						// means play to EOF.
						if (bytesToPlay < 0) {
							bytesToPlay = 0;
						}
					}
                }
                
                // Fill device buffer with samples to play if possible
                // (End loop when device buffer is more than half full)
                while (true) {
                	int bytesCanPlay = audioDevice.available();
                	
                	// Check if device buffer is less than half full
                	// If not, stop filling buffer
                	if (bytesCanPlay < audioDevice.getBufferSize()/2) {
                		break;
                	}
                		
                	if (bytesToPlay > 0) {
                		// Restrict read to bytes specified to play
                		bytesCanPlay = (bytesCanPlay < bytesToPlay - bytesPlayed) ? bytesCanPlay
                				: (int) (bytesToPlay - bytesPlayed);
                	}

                	// Reads at least 100 ms of audio even when less fits, so a write may exceed
                	// available() and block on the device.
                	audioSamples = new byte[(bytesCanPlay < 100 * bytesPerMs)
                	                        ? 100 * bytesPerMs : bytesCanPlay];
                	// Pre-fill with zeros
                	Arrays.fill(audioSamples, (byte) 0);
                    try {
						readCnt = playAis.read(audioSamples);
						if (readCnt < 0) {
							// None available; end of audio source reached
							if (logger.isDebugEnabled()) {
								logger.debug("EOF reached");
							}
							
							// Returning false from here makes the timer task call endAudio(),
							// which drains then stops.
							return false;
						} else if (readCnt == 0) {
							// Nothing to read now; try again on the next timer tick instead of
							// ending.
							break;
						}
					} catch (Exception e) {
						logger.error("Cannot read audio samples", e);
						return false;
					}
                    
                    try {
						audioDevice.write(audioSamples, 0, readCnt);
					} catch (MediaException e) {
						logger.error("Cannot output audio samples to audio device", e);
						return false;
					}
                    
                    if (bytesToPlay > 0) {
                    	// Check if specified number of bytes have been written
                    	bytesPlayed += readCnt;
                    	if (bytesPlayed >= bytesToPlay) {
                    		if (logger.isDebugEnabled()) {
                    			logger.debug("End of play range reached");
                    		}

                    		return false;
                    	}
                    }
                }
                
				break;
				
			default:
				break;
			}
		}
		
		// True also in non-PLAYING states so a paused player keeps its timer without ending.
		return true;
	}

	// --Notify listeners of end of audio source and/or playing
    private void endAudio() {
		synchronized(requestLock) {
			if (logger.isDebugEnabled()) {
				logger.debug("Request to end audio in state: " + state);
			}
			
			switch(state) {
			case PLAYING:
				// Drain before stop() so the tail of the audio already written is heard, not
				// flushed.
				audioDevice.drain();
				stop();
				
				break;

			default:
				break;
			}
		}
	}

	// Update play time
	private void updatePlayTime() {
		// Runs on the time timer thread without requestLock, so it can read state mid-change.
		switch(state) {
		case PLAYING:
			// Set current play time using device time
			playTime = playTimeStart + (audioDevice.getTimePosition() - playTimeOffset);

			// Notify listeners
			notifyPlayTime(playTime);
			
			break;
		
		default:
			break;
		}
	}

	// --Notify listeners of audio player event
	protected void notifyEvent(AudioPlayerEvent event) {
		// Callers hold requestLock, except updatePlayTime; listeners run on that thread and should
		// not block.
		for(AudioPlayerListener l : listenerList) {
			l.handelAudioPlayerEvent(event);
		}
	}

	// --Notify listeners of current play position
	protected void notifyPlayTime(long playTime) {
		for(AudioPlayerListener l : listenerList) {
			l.handleAudioPlayerPlayPosition(playTime);
		}
	}

	// --Update play time of a player while it is in use
	private static class PlayTimeTimerTask extends TimerTask {
		private final WeakReference<AudioPlayer> playerRef;

		PlayTimeTimerTask(AudioPlayer player) {
			playerRef = new WeakReference<AudioPlayer>(player);
		}

		@Override
		public void run() {
			AudioPlayer player = playerRef.get();
			if (player != null) {
				player.updatePlayTime();
			} else {
				cancel();
			}
		}
	}

	// Constructors
	public AudioPlayer() throws MediaException {
        // Create audio player
        try {
			audioDevice = new PcmAudioDevice();
		} catch (MediaException e) {
			state = AudioPlayerState.BROKEN;
			// Later calls check state BROKEN first, so the null device is not touched by play() or
			// stop().
			audioDevice = null; // In case not null from ctor
			throw e;
		}
        
        playAis = null;
                    
        playTime = 0;
        playTimeOffset = 0;
        playTimeStart = 0;
        playTimeEnd = 0;
                
        playDataTimer = null;
        playDataTimerTask = null;
        
        playTimeTimerTask = new PlayTimeTimerTask(this);
        playTimeTimer = new Timer("Audio Player Time Timer", true);
        // Position updates run every 100 ms for the player's lifetime, even when idle; the daemon
        // timer does not keep the JVM alive, and the task holds the player only weakly, so a
        // discarded player is collected and its finalize() cancels the timer.
        playTimeTimer.schedule(playTimeTimerTask, 0, 100); // Check every 100 ms
	}
	
	// Overrides
	@Override
	protected void finalize() throws Throwable {
        try {
        	// stop() cancels the data timer; the time timer is cancelled separately here.
        	stop();
        	
            playTimeTimer.cancel();
            
			audioDevice.close();
		} finally {
			super.finalize();
		}
	}
	
	// Methods
	public void addListener(AudioPlayerListener listener) {
		synchronized(requestLock) {
			if (!listenerList.contains(listener)) {
				listenerList.add(listener);
			}
		}
	}
	
	public void removeListener(AudioPlayerListener listener) {
		synchronized(requestLock) {
			listenerList.remove(listener);
		}
	}
	
	public void play(AudioInputStream sourceAis) throws MediaException {
		synchronized (requestLock) {

			// A new play replaces any current one; BROKEN silently ignores the request.
			switch (state) {
			case PLAYING:
			case PAUSED:
				stop();
				break;
				
			case BROKEN:
				return;
				
			default:
				break;
			}
			
			// Check audio format and determine if conversion is needed
	        AudioFormat sourceAf = sourceAis.getFormat();
	        if (logger.isDebugEnabled()) {
	        	logger.debug("Source format: " + sourceAf.toString());
	        }
                    
	        // Make sure device is open
	    	try {
				// The device is opened at the source sample rate, so only encoding and channels
				// may need conversion below.
				audioDevice.open(sourceAf.getSampleRate());
			} catch (MediaException e) {
				state = AudioPlayerState.BROKEN;
				
				throw e;
			}
	        
        	AudioFormat deviceAf = audioDevice.getAudioFormat();

        	// Intermediate playback input stream
        	AudioInputStream pcmAis = sourceAis;

	        // Determine if warp stream needed
	        if (!sourceAf.getEncoding().equals(deviceAf.getEncoding())) {
	        	// Expected to convert from CCITT compressed audio to PCM as sampleRate must match
		        try {
					if (sourceAf.getChannels() == 1) {
						pcmAis = AudioSystem.getAudioInputStream(PcmAudioFormats.NB_MONO,
								sourceAis);
					} else {
						pcmAis = AudioSystem.getAudioInputStream(PcmAudioFormats.NB_STEREO,
								sourceAis);
					}
				} catch (IllegalArgumentException e) {
					pcmAis = null;

					throw new MediaException("error.media.format.unsupported", e);
				}

	        	if (logger.isDebugEnabled()) {
		        	logger.debug("Intr format: " + pcmAis.getFormat().toString());
	        	}
	        } 
	        
	        // A second conversion is skipped when the intermediate stream already matches the
	        // device format.
	        if (pcmAis.getFormat().matches(deviceAf)) {
	        	playAis = pcmAis;
	        } else {
	        	try {
					playAis = AudioSystem.getAudioInputStream(deviceAf, pcmAis);
				} catch (IllegalArgumentException e) {
					throw new MediaException("error.media.format.unsupported", e);
				}
	        }
            
	        if (logger.isDebugEnabled()) {
	        	logger.debug("Play format: " + playAis.getFormat().toString());
	        }
	        
	        state = AudioPlayerState.PLAYING;
            notifyEvent(AudioPlayerEvent.PLAY);
            
            // A fresh start: playAudio() applies the start skip and end range on its first tick
            // only.
            playTime = 0;
            playRangeSet = false;
            
            notifyPlayTime(playTimeStart);
            
            playTimeOffset = audioDevice.getTimePosition(); // Save device start time
	        playDataTimerTask = new TimerTask() {
				@Override
				public void run() {
					if (!playAudio()) {
						endAudio();
					}
				}
			};
	        
	        // Compute timer tick as half the duration of the audio device buffer
        	int timerTick = (int) (500 * (audioDevice.getBufferSize() / deviceAf.getFrameSize())
        			/ deviceAf.getFrameRate());
        	if (logger.isDebugEnabled()) {
        		logger.debug("Audio Player Timer tick (ms): " + timerTick);
        	}
        	
	        playDataTimer = new Timer("Audio Player Data Timer", true);
	        // Without a positive tick, Timer.schedule throws; a very small buffer would round the
	        // tick to zero.
	        playDataTimer.schedule(playDataTimerTask, 0, timerTick);
            
	        audioDevice.start();
		}
	}

	public void pause() {
		synchronized (requestLock) {
			if (state == AudioPlayerState.PLAYING) {

				// Pause the audio device
				audioDevice.stop();

				// Update play time
				playTime = playTimeStart
						+ (audioDevice.getTimePosition() - playTimeOffset);

				// Notify listeners of pause
				notifyPlayTime(playTime);
				state = AudioPlayerState.PAUSED;
				notifyEvent(AudioPlayerEvent.PAUSE);
			}
		}
	}
	
	public void resume() {
		synchronized (requestLock) {
			if (state == AudioPlayerState.PAUSED) {
				audioDevice.start();

				// Notify listeners of resume
				state = AudioPlayerState.PLAYING;
				notifyEvent(AudioPlayerEvent.PLAY);
			}
		}	
	}
	
	public boolean isPlaying() {
		synchronized (requestLock) {
			return (state == AudioPlayerState.PLAYING);
		}
	}

	public boolean isPaused() {
		synchronized (requestLock) {
			return (state == AudioPlayerState.PAUSED);
		}
	}
	
	public boolean isPlayInProgress() {
		synchronized (requestLock) {
			// The lock is reentrant, so calling the synchronized checks from inside it is allowed.
			return (isPlaying() || isPaused());
		}		
	}

	public void stop() {
		synchronized (requestLock) {
			
			if (logger.isDebugEnabled()) {
				logger.debug("Request to stop: " + state);
			}
			
			switch(state) {
			case PLAYING:
			case PAUSED:
                // If call is from a timer, make sure timer is cancelled
                playDataTimer.cancel();

                audioDevice.stop();

                // Flush queued audio from device
                audioDevice.flush();
				// The device is closed on every stop and reopened by play() at the next source's
				// rate.
				audioDevice.close();
				
				if (playAis != null) {
					try {
						playAis.close();
					} catch (IOException e) {
						logger.warn("Failed to close playing audio stream", e);
					}
				}
				
				// Reset play time to start time
	            playTime = 0;

	            notifyPlayTime(playTimeStart);
	            
	            break;
	            
			case BROKEN:
				return;
				
			default:
				break;
			}
            
			// IDLE also gets a STOP event, so stop() on an idle player still notifies listeners.
			state = AudioPlayerState.IDLE;
            notifyEvent(AudioPlayerEvent.STOP);
		}
	}
	
	// Set play time range in ms
	public void setPlayTimeStart(long playTimeStart) {
		// Takes effect on the next play(); values are in ms from the start of the source.
		synchronized(requestLock) {
			this.playTimeStart = playTimeStart;
		}
	}
	
	public void setPlayTimeEnd(long playTimeEnd) {
		synchronized(requestLock) {
			this.playTimeEnd = playTimeEnd;
		}
	}
}
