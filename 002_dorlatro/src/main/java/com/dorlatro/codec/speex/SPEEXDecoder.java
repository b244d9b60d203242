package com.dorlatro.codec.speex;

import com.dorlatro.codec.Decoder;

import java.io.ByteArrayOutputStream;
import java.io.StreamCorruptedException;

import org.xiph.speex.SpeexDecoder;

/**
 * Decodes TRCSPX audio: Speex narrowband (quality 8) frames of 38 bytes, each 20 ms, into 8 kHz
 * 16-bit little-endian mono PCM (320 bytes per frame). A trailing partial frame is ignored; a
 * corrupt frame ends decoding of the input, returning what was decoded before it.
 */
public class SPEEXDecoder implements Decoder {
  private static final int FRAME_SIZE = 38;
  private static final int MODE_NB = 0;
  private static final int SAMPLE_RATE = 8000;
  private static final int CHANNELS = 1;

  private final SpeexDecoder speexDecoder;
  private final byte[] pcmFrame;

  public SPEEXDecoder() {
    speexDecoder = new SpeexDecoder();
    speexDecoder.init(MODE_NB, SAMPLE_RATE, CHANNELS, true);
    pcmFrame = new byte[2 * 160 * CHANNELS];
  }

  @Override
  public byte[] decode(byte[] source, int sourceOffset, int bytesToDecode) {
    int frameCnt = bytesToDecode / FRAME_SIZE;
    ByteArrayOutputStream pcm = new ByteArrayOutputStream(frameCnt * pcmFrame.length);
    for (int i = 0; i < frameCnt; i++) {
      try {
        speexDecoder.processData(source, sourceOffset + i * FRAME_SIZE, FRAME_SIZE);
      } catch (StreamCorruptedException e) {
        break;
      }
      int byteCnt = speexDecoder.getProcessedData(pcmFrame, 0);
      pcm.write(pcmFrame, 0, byteCnt);
    }
    return pcm.toByteArray();
  }
}
