package com.dorlatro.codec.g711;

/**
 * G.711 A-law and u-law expansion to 16-bit linear PCM (ITU-T G.711 reference tables).
 */
public class G711Utility {
  private static final int SIGN_BIT = 0x80;
  private static final int QUANT_MASK = 0x0f;
  private static final int SEG_SHIFT = 4;
  private static final int SEG_MASK = 0x70;
  private static final int BIAS = 0x84;

  private static final short[] ALAW_TO_PCM = new short[256];
  private static final short[] ULAW_TO_PCM = new short[256];

  static {
    for (int i = 0; i < 256; i++) {
      ALAW_TO_PCM[i] = (short) alaw2linear(i);
      ULAW_TO_PCM[i] = (short) ulaw2linear(i);
    }
  }

  private static int alaw2linear(int aVal) {
    aVal ^= 0x55;
    int t = (aVal & QUANT_MASK) << 4;
    int seg = (aVal & SEG_MASK) >> SEG_SHIFT;
    switch (seg) {
      case 0:
        t += 8;
        break;
      case 1:
        t += 0x108;
        break;
      default:
        t += 0x108;
        t <<= seg - 1;
    }
    return ((aVal & SIGN_BIT) != 0) ? t : -t;
  }

  private static int ulaw2linear(int uVal) {
    uVal = ~uVal;
    int t = ((uVal & QUANT_MASK) << 3) + BIAS;
    t <<= (uVal & SEG_MASK) >> SEG_SHIFT;
    return ((uVal & SIGN_BIT) != 0) ? (BIAS - t) : (t - BIAS);
  }

  /**
   * Expands sampleCnt A-law bytes from src[srcOff] into 2 * sampleCnt PCM bytes at dst[dstOff].
   */
  public static void alaw2pcm(byte[] src, int srcOff, byte[] dst, int dstOff, int sampleCnt, boolean bigEndian) {
    expand(ALAW_TO_PCM, src, srcOff, dst, dstOff, sampleCnt, bigEndian);
  }

  /**
   * Expands sampleCnt u-law bytes from src[srcOff] into 2 * sampleCnt PCM bytes at dst[dstOff].
   */
  public static void ulaw2pcm(byte[] src, int srcOff, byte[] dst, int dstOff, int sampleCnt, boolean bigEndian) {
    expand(ULAW_TO_PCM, src, srcOff, dst, dstOff, sampleCnt, bigEndian);
  }

  private static void expand(short[] table, byte[] src, int srcOff, byte[] dst, int dstOff, int sampleCnt, boolean bigEndian) {
    for (int i = 0; i < sampleCnt; i++) {
      short s = table[src[srcOff + i] & 0xff];
      int d = dstOff + 2 * i;
      if (bigEndian) {
        dst[d] = (byte) (s >> 8);
        dst[d + 1] = (byte) s;
      } else {
        dst[d] = (byte) s;
        dst[d + 1] = (byte) (s >> 8);
      }
    }
  }
}
