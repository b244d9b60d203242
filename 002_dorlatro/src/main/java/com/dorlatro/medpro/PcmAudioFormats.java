/*
 * Fixed PCM formats for playback: signed 16-bit little-endian samples at 8, 16, 24 and 48 kHz,
 * each in mono and in stereo.
 */
package com.dorlatro.medpro;

import javax.sound.sampled.AudioFormat;

public class PcmAudioFormats
{
    /**
     * The arguments are encoding, sample rate, bits per sample, channels, frame size in bytes,
     * frame rate and a big-endian flag. Mono frames are 2 bytes and stereo frames 4, so 8 kHz
     * stereo runs at 8000 × 4 = 32000 bytes per second.
     */
    public static final AudioFormat NB_MONO = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 8000f, 16, 1, 2, 8000f, false);
    public static final AudioFormat NB_STEREO = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 8000f, 16, 2, 4, 8000f, false);
    
    public static final AudioFormat WB_MONO = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 16000f, 16, 1, 2, 16000f, false);
    public static final AudioFormat WB_STEREO = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 16000f, 16, 2, 4, 16000f, false);
    
    public static final AudioFormat SWB_MONO = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 24000f, 16, 1, 2, 24000f, false);
    public static final AudioFormat SWB_STEREO = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 24000f, 16, 2, 4, 24000f, false);

    public static final AudioFormat FB_MONO = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 48000f, 16, 1, 2, 48000f, false);
    public static final AudioFormat FB_STEREO = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 48000f, 16, 2, 4, 48000f, false);
}
