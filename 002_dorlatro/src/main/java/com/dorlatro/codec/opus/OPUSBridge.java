package com.dorlatro.codec.opus;

/**
 * Single shared entry point to the native OPUS library; every native call is serialized on
 * requestLock.
 */
public class OPUSBridge {

  private static boolean libAvailable = false;
  private static String linkError = "";
  private static OPUSBridge instance = new OPUSBridge();

  static {
    // A missing library leaves libAvailable false and keeps the message in linkError instead of
    // failing class loading.
    try {
      System.loadLibrary("OPUSBridge");
      libAvailable = true;
    } 
    //If the library is not loaded we still allow the initialization of the class
    //and keep the error message
    catch (UnsatisfiedLinkError ex) {
      linkError = ex.getMessage();
    }
  }
  
  /**
   * Checks if the OPUS native lib is available
   * @return true if the lib is available for use. False otherwise
   */
  public static boolean isLibAvailable() {
    return libAvailable;
  }
  
  /**
   * Gets the OPUS native lib linking error.
   * @return If there was an error linking to the native lib, it returns a string representation of the encountered error. Returns an empty string if there was no error.
   */
  public static String getLinkError() {
    return linkError;
  }

  public static OPUSBridge getInstance() {
    return instance;
  }
  
  /**
   * All native encoder and decoder calls go through this lock, so only one native call runs at a
   * time.
   */
  private Object requestLock;

  private OPUSBridge() {
    requestLock = new Object();
  }

  //JNI methods
  //Encoder
  private native long newEncoder(int fs, int channels, boolean isMusic, int bitRate);
  private native void deleteEncoder(long encoderId);
  private native byte[] encodeFrame(long encoderId, byte[] inBuffer, int inIdx, int bytesToEncode);
  //Decoder
  private native long newDecoder(int fs, int channels);
  private native void deleteDecoder(long decoderId);
  private native byte[] decodePacket(long decoderId, byte[] inBuffer, int inIdx, int bytesToDecode);
  //Other
  public native boolean initialize();
  public native boolean shutdown();
  public native String getLastError();

  //Encoder
  public OPUSEncoder allocateEncoder(int fs, int channels, boolean isMusic, int bitRate) {
    OPUSEncoder encoder;
    synchronized (requestLock) {
      // Arguments are checked before the native call, so a bad value never reaches the library.
      if (fs != 8000 && fs != 16000 && fs != 24000 && fs != 48000) {
        throw new IllegalArgumentException("Invalid sampling rate: " + fs);
      }
      if (channels != 1 && channels != 2) {
        throw new IllegalArgumentException("Invalid number of channels: " + channels);
      }
      if (bitRate != 8000 && bitRate != 16000 && bitRate != 32000 && bitRate != 48000 && bitRate != 64000 && bitRate != 96000                   && bitRate != 128000 && bitRate != 256000)
	  {
        throw new IllegalArgumentException("Invalid bit rate: " + bitRate);
      }
      long encoderId = newEncoder(fs, channels, isMusic, bitRate);
      encoder = encoderId==0 ? null : new OPUSEncoder(encoderId, fs, channels, isMusic,bitRate);
    }
    return encoder;
  }

  /**
   * The encoder id must not be used after this call; the OPUSEncoder object itself is not
   * invalidated.
   */
  public void freeEncoder(OPUSEncoder encoder) {
    synchronized (requestLock) {
      deleteEncoder(encoder.getId());
    }
  }

  /**
   * Takes a raw encoder id, so any id from allocateEncoder works even without its OPUSEncoder.
   */
  public byte[] encode(long encoderId, byte[] inBuffer, int inIdx, int bytesToEncode) {
    byte[] opusPacket;

    synchronized (requestLock) {
      opusPacket = encodeFrame(encoderId, inBuffer, inIdx, bytesToEncode);
    }

    return opusPacket;
  }

  //Decoder
  public OPUSDecoder allocateDecoder(int fs, int channels) {
    OPUSDecoder decoder;
    synchronized (requestLock) {
      if (fs != 8000 && fs != 16000 && fs != 24000 && fs != 48000) {
        throw new IllegalArgumentException("Invalid sampling rate: " + fs);
      }
      if (channels != 1 && channels != 2) {
        throw new IllegalArgumentException("Invalid number of channels: " + channels);
      }
      long decoderId = newDecoder(fs, channels);
      decoder = decoderId==0 ? null : new OPUSDecoder(decoderId, fs, channels);
    }
    return decoder;
  }

  /**
   * The decoder id must not be used after this call; the OPUSDecoder object itself is not
   * invalidated.
   */
  public void freeDecoder(OPUSDecoder decoder) {
    synchronized (requestLock) {
      deleteDecoder(decoder.getId());
    }
  }

  public byte[] decode(long decoderId, byte[] inBuffer, int inIdx, int bytesToDecode) {
    byte[] pcm;

    synchronized (requestLock) {
      pcm = decodePacket(decoderId, inBuffer, inIdx, bytesToDecode);
    }

    return pcm;
  }
}
