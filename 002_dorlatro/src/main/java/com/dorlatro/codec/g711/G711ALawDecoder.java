/*
 * A-law decoder. G711Utility.alaw2pcm turns each input byte into two PCM bytes, so the output
 * buffer is twice bytesToDecode.
 */
package com.dorlatro.codec.g711;

import com.dorlatro.codec.Decoder;

public class G711ALawDecoder implements Decoder {
  @Override
  public byte[] decode(byte[] source, int sourceOffset, int bytesToDecode) {
    byte[] pcmBuffer = new byte[bytesToDecode * 2];
    G711Utility.alaw2pcm(source, sourceOffset, pcmBuffer, 0, bytesToDecode, false);
    return pcmBuffer;
  }
}
