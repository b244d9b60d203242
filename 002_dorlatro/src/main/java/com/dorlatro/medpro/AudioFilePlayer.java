/*
 * Opens an audio file through Java Sound, passes the stream to the inherited play method, and
 * turns file errors into MediaException with message keys. Both play and stop hold the inherited
 * requestLock. Java monitors can be re-entered, so the stop called from a failed play runs under
 * the lock it already holds.
 */
package com.dorlatro.medpro;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plays back audio data from files.
 */
public class AudioFilePlayer extends AudioPlayer {

  private static Logger logger =
      LoggerFactory.getLogger(AudioFilePlayer.class);

  public AudioFilePlayer() throws MediaException {
    super();
    if (logger.isDebugEnabled()) {
      logger.debug("Audio File Player ready");
    }
  }
  
  public void play(File audioFile) throws MediaException {
    synchronized (requestLock) {
      if (logger.isDebugEnabled()) {
        logger.debug("Request to play: " + audioFile.getAbsolutePath());
      }

      AudioInputStream sourceAis = null;
      try {
        sourceAis = AudioSystem.getAudioInputStream(audioFile);
      } catch (UnsupportedAudioFileException e) {
        throw new MediaException("error.media.file.unsupported",
            e);
      } catch (IOException e) {
        throw new MediaException("error.media.file.read",
            new String[] { e.getLocalizedMessage() }, e);
      }
      
      try {
        this.play(sourceAis);
      } catch (MediaException e) {
        // A failed start is followed by stop before the same exception is rethrown to the caller.
        this.stop();
        throw e;
      }
    }
  }
  
  @Override
  public void stop() {
    synchronized (requestLock) {
      if (logger.isDebugEnabled()) {
        logger.debug("Request to stop Audio File Player");
      }
      super.stop();
    }
  }
  
}
