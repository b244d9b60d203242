/*
 * Mixes several buffers of 16-bit little-endian signed samples into one buffer, taking a weighted
 * average at each sample position in the mode chosen by AudioMixerMode. Mode changes and each mix
 * hold requestLock, so setMode takes effect only between mixes.
 */
package com.dorlatro.medpro;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioMixer {

  private static Logger logger =
    LoggerFactory.getLogger(AudioMixer.class);

  private Object requestLock = new Object();
  
  private AudioMixerMode mode;
  
  private int sgn(int sample) {
    if (sample > 0) {
      return 1;
    } else if (sample < 0) {
      return -1;
    }
    return 0;
  }

  private int abs(int sample) {
    return (sample < 0) ? (-1*sample) : sample;
  }

  /**
   * At each position the result is sum(s*|s|) / sum(|s|), an average of the samples weighted by
   * their magnitude. It stays within the inputs' range, so it fits back in 16 bits; 100 and -50
   * give 7500 / 150 = 50. Every buffer must be at least as long as the first, and the first's
   * length must be even.
   */
  private byte[] getAswMix(byte[][] inBuffers) {
    byte [] mixBuffer = new byte[inBuffers[0].length];
    int sample;
    long sq, sab, ssq;
    for (int byteIdx=0; byteIdx < mixBuffer.length; byteIdx+=2) {
      sab=0;
      ssq=0;
      for (int bufIdx=0; bufIdx < inBuffers.length; bufIdx++) {
        sample = inBuffers[bufIdx][byteIdx] & 0xff;
        // The high byte is sign-extended by the shift, which makes the sample signed.
        sample |= inBuffers[bufIdx][byteIdx+1] << 8;
        sq = sample;
        sq *= sample;
        sab += (sq * sgn(sample));
        ssq += abs(sample);
      }
      sample = (ssq == 0) ? 0 : (int)(sab/ssq);
      mixBuffer[byteIdx] = (byte)(sample & 0xff);
      mixBuffer[byteIdx+1] = (byte)(sample >> 8);
    }
    return mixBuffer;
  }

  /**
   * At each position the result is sum(s^3) / sum(s^2): 100 and -50 give 875000 / 12500 = 70,
   * nearer the louder input than the ASW result.
   */
  private byte[] getAewMix(byte[][] inBuffers) {
    byte [] mixBuffer = new byte[inBuffers[0].length];
    int sample;
    long sq, sab, ssq;
    for (int byteIdx=0; byteIdx < mixBuffer.length; byteIdx+=2) {
      sab=0;
      ssq=0;
      for (int bufIdx=0; bufIdx < inBuffers.length; bufIdx++) {
        sample = inBuffers[bufIdx][byteIdx] & 0xff;
        sample |= inBuffers[bufIdx][byteIdx+1] << 8;
        sq = sample;
        sq *= sample;
        sab += (sq * sample);
        ssq += sq;
      }
      sample = (ssq == 0) ? 0 : (int)(sab/ssq);
      mixBuffer[byteIdx] = (byte)(sample & 0xff);
      mixBuffer[byteIdx+1] = (byte)(sample >> 8);
    }
    return mixBuffer;
  }

  public AudioMixer() {
    this(AudioMixerMode.ASW);
  }

  public AudioMixer(AudioMixerMode mode) {
    this.mode = mode;
    if (logger.isDebugEnabled()) {
      logger.debug("Audio Mixer starting in mode: " + mode.toString());
    }
  }
  
  public void setMode(AudioMixerMode mode) {
    synchronized (requestLock) {
      this.mode = mode;
      if (logger.isDebugEnabled()) {
        logger.debug("Audio Mixer changing mode to: " + mode.toString());
      }
    }
  }
  
  public byte[] getMix(byte[][] inBuffers) {
    synchronized (requestLock) {
      byte[] outBuffer = null;
  
      // No buffers yields null; a single buffer is returned as the same array without mixing.
      if (inBuffers.length == 0) {
        return outBuffer;
      } else if (inBuffers.length == 1) {
        return inBuffers[0];
      }
      
      try {
        switch (mode) {
          case ASW:
            outBuffer = getAswMix(inBuffers);
            break;
  
          case AEW:
            outBuffer = getAewMix(inBuffers);
            break;
          
          default:
            break;
        }
      } catch (Throwable t) {
        logger.error("Unexpected", t);
        outBuffer = null;
      }
      return outBuffer;
    }
  }

}
