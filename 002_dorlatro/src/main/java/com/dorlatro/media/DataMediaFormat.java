/*
 * Holds a data stream's codec and optional opaque property bytes, and converts them to and from a
 * binary record. The record is one codec byte, a 4-byte big-endian length, then the bytes, so its
 * header is 5 bytes. fromByteArray reads in the same order toByteArray writes, and isSameAs
 * compares the codec and the bytes by content.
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
 * A container for the format details of a data stream.
 */
public class DataMediaFormat {
  
  public DataCodecType codecType      = DataCodecType.UNKNOWN;
  public byte[]        customProperties  = null;

  public DataMediaFormat() {}
  
  /**
   * dmf must not be null. A null and an empty customProperties array are unequal here, although
   * both serialize as length 0.
   */
  public boolean isSameAs(DataMediaFormat dmf) {
    if (codecType != dmf.codecType) {
      return false;
    } else if (!Arrays.equals(customProperties, dmf.customProperties)) {
      return false;
    } else {
      return true;
    }
  }
  
  public byte[] toByteArray() throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);
    try {
      dos.write(codecType.value() & 0xFF);
      
      int dataLen = (customProperties == null)? 0 : customProperties.length;
      dos.writeInt(dataLen);
      if (dataLen > 0) {
        dos.write(customProperties);
      }
    } finally {
      try {
        dos.close();
      } catch (IOException ignore) {}
    }
    return baos.toByteArray();
  }

  public void fromByteArray(byte[] data) throws IOException {
    // null or empty input leaves both fields unchanged.
    if ((data == null) || (data.length <= 0)) {
      return;
    }
    ByteArrayInputStream bais = new ByteArrayInputStream(data);
    DataInputStream dis = new DataInputStream(bais);
    try {
      // codecType is replaced before the length is checked, so a truncated or oversized record
      // throws with the codec already updated. An unknown codec byte throws
      // IllegalArgumentException.
      codecType = DataCodecType.valueOf(dis.read() & 0xFF);
      
      customProperties = null;
      int dataLen = dis.readInt();
      // The length must not exceed the unread bytes. A negative length leaves customProperties
      // null, and trailing bytes are ignored.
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
    sb.append("Data Media Format {");
    sb.append("codecType = " + codecType);
    if (customProperties != null) {
      sb.append(", customProperties [" + customProperties.length + "]:\n" + HexDumpUtility.format(customProperties, 0));
    }
    sb.append("}");
    return sb.toString();
  }
  
  
}
