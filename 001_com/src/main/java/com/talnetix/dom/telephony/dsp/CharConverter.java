package com.talnetix.dom.telephony.dsp;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

/**
 * Decodes the text carried in DSP packets (CLI, DTMF digits, error messages),
 * which the boards send as single-byte ISO-8859-1 characters.
 */
public class CharConverter
{
  private CharConverter()
  {
    charset = Charset.forName("ISO-8859-1");
  }

  public static CharConverter getInstance()
  {
    return sInstance;
  }

  /**
   * A new decoder on each call: a CharsetDecoder is not safe to share between threads.
   */
  public CharsetDecoder getDecoder()
  {
    return charset.newDecoder();
  }

  private final Charset charset;
  private static final CharConverter sInstance = new CharConverter();
}
