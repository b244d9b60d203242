/*
 * Performs no conversion: returns a new array holding a copy of bytesToDecode bytes, starting at
 * sourceOffset.
 */
package com.dorlatro.codec.copy;

import com.dorlatro.codec.Decoder;

public class CopyDecoder implements Decoder {
  
  @Override
  public byte[] decode(byte[] source, int sourceOffset, int bytesToDecode) {
    byte[] pcmBuffer = new byte[bytesToDecode];
    System.arraycopy(source, sourceOffset, pcmBuffer, 0, bytesToDecode);
    return pcmBuffer;
  }
}
