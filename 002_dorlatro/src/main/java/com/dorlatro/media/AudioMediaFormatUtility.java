/*
 * Derives sizes and durations, in milliseconds, from an AudioMediaFormat's fields, in the same way
 * the AudioFormat-based helpers in the medpro package do.
 */
package com.dorlatro.media;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class AudioMediaFormatUtility {

	public static int getBytesPerSample(AudioMediaFormat af) {
		// Rounds up to whole bytes: 12 bits gives 1 plus 1, so 2.
		int bps = af.bitsPerSample / Byte.SIZE;
		if ((af.bitsPerSample % Byte.SIZE) > 0) {
      bps += 1;
		}
		return bps;
	}

	public static float getFrameDuration(AudioMediaFormat af) {
		// Divides 1000 by the rate, to five decimals with HALF_UP; a rate of 8000 gives 0.125 ms.
		// A zero rate throws ArithmeticException.
		BigDecimal frameDuration = BigDecimal.valueOf(1000).divide(BigDecimal.valueOf(af.frameRate), 5, RoundingMode.HALF_UP);
		return frameDuration.floatValue();
	}

	public static float getSampleDuration(AudioMediaFormat af) {
		BigDecimal sampleDuration = BigDecimal.valueOf(1000).divide(BigDecimal.valueOf(af.sampleRate), 5, RoundingMode.HALF_UP);
		return sampleDuration.floatValue();
	}

	public static int getSamplesPerFrame(AudioMediaFormat af) {
	  int bps = getBytesPerSample(af);
		// A bytesPerFrame of 320 at 16 bits gives 160. A bitsPerSample of 0 makes bps 0, and the
		// integer division throws ArithmeticException.
		return af.bytesPerFrame / bps;
	}

	public static float getSamplesInDuration(AudioMediaFormat af, long ms) {
	  // Counts samples across all channels: 20 ms at 8000 Hz stereo is 20 / 0.125 * 2 = 320.
	  return ((float)ms / getSampleDuration(af)) * af.noOfChannels;
	}

  public static float getBytesInDuration(AudioMediaFormat af, long ms) {
    float samplesInDuration = getSamplesInDuration (af, ms);  
    int bytesPerSample = getBytesPerSample(af);
    return samplesInDuration * bytesPerSample;
  }
	
	public static float getFramesInDuration(AudioMediaFormat af, long ms) {
    return (float)ms / getFrameDuration(af);
	}

}
