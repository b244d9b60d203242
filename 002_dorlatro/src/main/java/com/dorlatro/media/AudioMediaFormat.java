/*
 * Holds an audio stream's parameters in public, mutable fields and converts them to and from a
 * compact binary record. toByteArray writes the fields through DataOutputStream in a fixed order,
 * and fromByteArray reads them back in exactly that order. A field added to one method must
 * therefore be added to the other at the same position. isSameAs compares every field, including
 * the custom property bytes by content.
 */
package com.dorlatro.media;

import com.dorlatro.debug.HexDumpUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * A container for the format details of an audio stream.
 */
public class AudioMediaFormat {
  
  public AudioCodecType  codecType 		     = AudioCodecType.UNKNOWN;
  public float 	         sampleRate	       = 0.0f;
  public int             bitsPerSample     = 0;
  public int             noOfChannels      = 0;
  public float           frameRate         = 0.0f;
  public int             bytesPerFrame     = 0;
  public boolean         isBigEndian       = false;
  /**
   * Both null and a zero-length array are written as length 0, and fromByteArray turns length 0
   * back into null.
   */
  public byte[]          customProperties  = null;

  public AudioMediaFormat() {}
  
  /**
   * Compares all format fields, including the custom properties.
   * @param amf   the AudioMediaFormat object to be compared
   * @return      true if this instance is the same; false otherwise
   */
  public boolean isSameAs(AudioMediaFormat amf) {
    // amf must not be null; a null argument throws NullPointerException at this first comparison.
    if (codecType != amf.codecType) {
      return false;
    } else if (Float.floatToIntBits(sampleRate) != Float.floatToIntBits(amf.sampleRate)) {
      return false;
    } else if (bitsPerSample != amf.bitsPerSample) {
      return false;
    } else if (noOfChannels != amf.noOfChannels) {
      return false;
    } else if (Float.floatToIntBits(frameRate) != Float.floatToIntBits(amf.frameRate)) {
      return false;
    } else if (bytesPerFrame != amf.bytesPerFrame) {
      return false;
    } else if (isBigEndian != amf.isBigEndian) {
      return false;
    } else if (!Arrays.equals(customProperties, amf.customProperties)) {
      return false;
    } else {
      return true;
    }
  }
  
  public byte[] toByteArray() throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);
    try {
      // The record is big-endian: 1 codec byte, the sampleRate float, bitsPerSample, noOfChannels,
      // the frameRate float and bytesPerFrame at 4 bytes each, 1 boolean byte, a 4-byte property
      // length, then the property bytes. The fixed part is 26 bytes, and every codec value fits in
      // the single byte.
      dos.write(codecType.value() & 0xFF);
      dos.writeFloat(sampleRate);
      dos.writeInt(bitsPerSample);
      dos.writeInt(noOfChannels);
      dos.writeFloat(frameRate);
      dos.writeInt(bytesPerFrame);
      dos.writeBoolean(isBigEndian);
      
      int dataLen = (customProperties == null)? 0 : customProperties.length;
      dos.writeInt(dataLen);
      if (dataLen > 0) {
        dos.write(customProperties);
      }
    } finally {
      // Closing flushes the DataOutputStream, and the underlying ByteArrayOutputStream keeps its
      // contents after close, so they can still be read below.
      try {
        dos.close();
      } catch (IOException ignore) {}
    }
    return baos.toByteArray();
  }

  public void fromByteArray(byte[] data) throws IOException {
    // null or empty input returns at once and leaves every field unchanged.
    if ((data == null) || (data.length <= 0)) {
      return;
    }
    ByteArrayInputStream bais = new ByteArrayInputStream(data);
    DataInputStream dis = new DataInputStream(bais);
    try {
      // Fields are overwritten as they are read. Input that ends early (EOFException) or carries
      // an unknown codec byte (IllegalArgumentException) therefore leaves the object partly
      // updated.
      codecType       = AudioCodecType.valueOf(dis.read() & 0xFF);
      sampleRate      = dis.readFloat();
      bitsPerSample   = dis.readInt();
      noOfChannels    = dis.readInt();
      frameRate       = dis.readFloat();
      bytesPerFrame   = dis.readInt();
      isBigEndian     = dis.readBoolean();
      
      customProperties = null;
      int dataLen = dis.readInt();
      // For a byte-array stream, available() is the count of unread bytes, so an oversized length
      // is rejected before allocating. A negative length leaves customProperties null, and any
      // bytes after the properties are ignored.
      if (dataLen > dis.available()) {
        throw new IOException("Expected " + dataLen + " but only "
            + dis.available() + " custom property bytes remain");
      }
      if (dataLen > 0) {
        customProperties = new byte[dataLen];
        if (dataLen > 0) {
          int dataRead = dis.read(customProperties);
          if (dataRead != dataLen) {
            throw new IOException("Expected " + dataLen + " but read "
                + dataRead + " custom property bytes");
          }
        }
      }
    } finally {
      try {
        dis.close();
      } catch (IOException ignore) {}
    }
  }

  
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("Audio Media Format {");
    sb.append("codecType = "      + codecType);
    sb.append(", sampleRate = "   + sampleRate);
    sb.append(", bitsPerSample = " + bitsPerSample);
    sb.append(", noOfChannels = " + noOfChannels);
    sb.append(", frameRate = "    + frameRate);
    sb.append(", bytesPerFrame = "+ bytesPerFrame);
    sb.append(", isBigEndian = "  + isBigEndian);
    if (customProperties != null) {
      sb.append(", customProperties [" + customProperties.length + "]:\n" + HexDumpUtility.format(customProperties, 0));
    }
    sb.append("}");
    return sb.toString();
  }

}
