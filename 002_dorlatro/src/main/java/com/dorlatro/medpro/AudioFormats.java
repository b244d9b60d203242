/*
 * Defines fixed AudioFormat constants that the header lookup in AudioFormatUtility returns. Each
 * duplex variant doubles the channel count and the frame size of its single-channel form.
 */
package com.dorlatro.medpro;

import javax.sound.sampled.AudioFormat;

/**
 * Provide normalized form of the audio encodings.
 */
public class AudioFormats {

  /**
   * 8000 one-byte frames per second, so getFrameDuration gives 0.125 ms and 20 ms holds 160 bytes
   * per channel.
   */
  public static final AudioFormat ALAW_FORMAT =
      new AudioFormat(AudioFormat.Encoding.ALAW,
                      8000.0f,
                      8,
                      1,
                      1,
                      8000.0f,
                      false);

  public static final AudioFormat ALAW_DUPLEX_FORMAT =
      new AudioFormat(AudioFormat.Encoding.ALAW,
                      8000.0f,
                      8,
                      2,
                      2,
                      8000.0f,
                      false);

  public static final AudioFormat ULAW_FORMAT =
      new AudioFormat(AudioFormat.Encoding.ULAW,
                      8000.0f,
                      8,
                      1,
                      1,
                      8000.0f,
                      false);

  public static final AudioFormat ULAW_DUPLEX_FORMAT =
      new AudioFormat(AudioFormat.Encoding.ULAW,
                      8000.0f,
                      8,
                      2,
                      2,
                      8000.0f,
                      false);

	/**
	 * A frame rate of 10/3 makes each 300-byte frame last 300 ms by getFrameDuration.
	 */
	public static final AudioFormat HQVQ_FORMAT =
			new AudioFormat(AudioFormatEncoding.HQVQ,
								      500.0f,
								      16,
								      1,
								      300,
								      10.0f / 3.0f,
                      false);

  /**
   * 50 frames per second of 8 bytes each gives 20 ms frames. The 64-bit sample size makes
   * getBytesPerSample return 8, the whole frame.
   */
  public static final AudioFormat AMBE_34_FORMAT =
      new AudioFormat(AudioFormatEncoding.AMBE_34,
                      50.0f,
                      64,
                      1,
                      8,
                      50.0f,
                      false);

  public static final AudioFormat AMBE_34_DUPLEX_FORMAT =
      new AudioFormat(AudioFormatEncoding.AMBE_34,
                      50.0f,
                      64,
                      2,
                      16,
                      50.0f,
                      false);

	/**
	 * 300 bits rounds up to 38 bytes in getBytesPerSample, matching the 38-byte frame; at 50
	 * frames per second each frame lasts 20 ms.
	 */
	public static final AudioFormat TRCSPX_FORMAT =
			new AudioFormat(AudioFormatEncoding.TRCSPX,
                      50.0f,
                      300,
                      1,
                      38,
                      50.0f,
                      false);

}
