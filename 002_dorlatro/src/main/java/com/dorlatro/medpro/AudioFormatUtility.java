/*
 * Computes byte counts, durations in milliseconds, sample ranges and decibel levels from a Java
 * Sound AudioFormat. It also picks an AudioFormat for a TRC file header or an AudioMediaFormat.
 * Durations come from BigDecimal division rounded to five decimals, and the count methods divide
 * by those durations, so every count carries that rounding.
 */
package com.dorlatro.medpro;

import com.dorlatro.file.trc.TrcFileHeader;
import com.dorlatro.file.trc.TrcFileStreamSummary;
import com.dorlatro.media.AudioMediaFormat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import javax.sound.sampled.AudioFormat;

/**
 * This provides a variety of utilities to get important attributes of audio.
 */
public class AudioFormatUtility {

	public static int getBytesPerSample(AudioFormat af) {
		int bps = af.getSampleSizeInBits() / 8;
		if ((af.getSampleSizeInBits() % 8) > 0) {
			bps += 1;
		}
		return bps;
	}

	public static float getFrameDuration(AudioFormat af) {
		// A frame rate of 8000 gives 0.125 ms, and HQVQ's 10/3 gives 300 ms. A zero rate throws
		// ArithmeticException.
		BigDecimal frameDuration = BigDecimal.valueOf(1000).divide(BigDecimal.valueOf(af.getFrameRate()), 5, RoundingMode.HALF_UP);
		return frameDuration.floatValue();
	}

	public static float getSampleDuration(AudioFormat af) {
		BigDecimal sampleDuration = BigDecimal.valueOf(1000).divide(BigDecimal.valueOf(af.getSampleRate()), 5, RoundingMode.HALF_UP);
		return sampleDuration.floatValue();
	}

	public static float getSamplesInDuration(AudioFormat af, long ms) {
    // Counts samples over all channels: 20 ms of ALAW_DUPLEX_FORMAT is 20 / 0.125 * 2 = 320.
    // getBytesInDuration multiplies that by 1 byte per sample.
    return ((float)ms / getSampleDuration(af)) * af.getChannels();
	}

  public static float getBytesInDuration(AudioFormat af, long ms) {
    float samplesInDuration = getSamplesInDuration (af, ms);  
    int bytesPerSample = getBytesPerSample(af);
    return samplesInDuration * bytesPerSample;
  }
	
	public static float getFramesInDuration(AudioFormat af, long ms) {
	  return (float)ms / getFrameDuration(af);
	}

	public static double getSampleRange(AudioFormat af) {
		double range;
		// Half of 2 raised to the sample size gives the magnitude of a signed range: 16 bits gives
		// 32768.
		range = Math.pow(2.0, af.getSampleSizeInBits());
		range = range / 2.0;
		return range;
	}

	public static double getSampleLevel(AudioFormat af, float db) {
		double level;
		double sampleRange;
		sampleRange = getSampleRange(af);
		// Converts decibels to an amplitude ratio, 10^(db/20): -20 dB gives 0.1 and 0 dB gives 1.
		level = Math.pow(10, db / 20.0);
		level = level * sampleRange / sampleRange;
		return level;
	}

	public static AudioFormat getAudioFormat(TrcFileHeader fileHeader) {
	  List<TrcFileStreamSummary> fileStreams = fileHeader.getStreamSummaryList();
	  AudioFormat audioFormat = null;
	  // An empty stream list yields null, as does a first stream whose codec matches none of the
	  // checks below.
	  if (fileStreams.size() <= 0) {
	    return audioFormat;
	  }
	  TrcFileStreamSummary firstStream = fileStreams.get(0);
	  TrcFileStreamSummary secondStream = null;
	  if (fileStreams.size() >= 2) {
	    secondStream = fileStreams.get(1); 
	  }
    // The first stream picks the codec, with checks made in this order. A second stream of the
    // same kind upgrades ALAW, ULAW, AMBE and PCM to their duplex or stereo constant, HQVQ and
    // Speex stay single, and streams after the second are ignored.
    if (firstStream.isCodecPcma()) {
      audioFormat = AudioFormats.ALAW_FORMAT;
      if ((secondStream != null) && secondStream.isCodecPcma()) {
        audioFormat = AudioFormats.ALAW_DUPLEX_FORMAT;
      }
    } else if (firstStream.isCodecPcmu()) {
      audioFormat = AudioFormats.ULAW_FORMAT;
      if ((secondStream != null) && secondStream.isCodecPcmu()) {
        audioFormat = AudioFormats.ULAW_DUPLEX_FORMAT;
      }
    } else if (firstStream.isCodecHqvq()) {
      audioFormat = AudioFormats.HQVQ_FORMAT;
    } else if (firstStream.isCodecSpeex()) {
      audioFormat = AudioFormats.TRCSPX_FORMAT;
    } else if (firstStream.isCodecAmbeVrp()) {
      audioFormat = AudioFormats.AMBE_34_FORMAT;
      if ((secondStream != null) && secondStream.isCodecAmbeVrp()) {
        audioFormat = AudioFormats.AMBE_34_DUPLEX_FORMAT;
      }
    } else if (firstStream.isCodecPcm()) {
      audioFormat = PcmAudioFormats.NB_MONO;
      if ((secondStream != null) && secondStream.isCodecPcm()) {
        audioFormat = PcmAudioFormats.NB_STEREO;
      }
    }
	  return audioFormat;
	}
	
  public static AudioFormat getAudioFormat(AudioMediaFormat amf) {
    AudioFormat.Encoding encoding = null;
    // Copies the fields straight into the AudioFormat constructor. UNKNOWN falls to the default
    // branch and returns null.
    switch(amf.codecType) {
      case PCM:         encoding = AudioFormat.Encoding.PCM_SIGNED;   break;
      case G711A:       encoding = AudioFormat.Encoding.ALAW;         break;
      case G711U:       encoding = AudioFormat.Encoding.ULAW;         break;
      case OPUS:                                                      break;  // no encoding defined for Opus
      case AMBE_34:     encoding = AudioFormatEncoding.AMBE_34;       break;
      default:
        return null;
    }
    return new AudioFormat(encoding,
                           amf.sampleRate,
                           amf.bitsPerSample,
                           amf.noOfChannels,
                           amf.bytesPerFrame,
                           amf.frameRate,
                           amf.isBigEndian);
  }
}
