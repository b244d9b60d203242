package com.dorlatro.medpro;

import javax.sound.sampled.AudioFormat;

/**
 * A TRC-specific extension to the standard AudioFormat Encoding class.
 */
public class AudioFormatEncoding extends AudioFormat.Encoding {

  /** The HQVQ encoding. */
  public static final AudioFormatEncoding HQVQ = new AudioFormatEncoding("HQVQ");
  
  /** The TRC Speex encoding. */
  public static final AudioFormatEncoding TRCSPX = new AudioFormatEncoding("TRCSPX");
  
  /** The AMBE encoding. */
  public static final AudioFormatEncoding AMBE_34 = new AudioFormatEncoding("AMBE_34");
  
  /**
   * The name identifies the encoding; the shared constants above are the instances the format
   * table uses.
   */
  public AudioFormatEncoding(String encoding) {
    super(encoding);
  }
  
}
