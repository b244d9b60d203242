/*
 * Converts a name to URL-safe Base64 text and back, using the platform default charset both ways.
 */
package com.dorlatro.util;

import org.apache.commons.codec.binary.Base64;

public class FileNameCodec {

  public FileNameCodec() {
  }

  public static String encode(String str) {
    // Both null and empty input are rejected with IllegalArgumentException.
    if (str == null || "".compareTo(str) == 0) {
      throw new IllegalArgumentException("Specify a name");
    }

    return Base64.encodeBase64URLSafeString(str.getBytes());
  }

  public static String decode(String str) {
    if (str == null || "".compareTo(str) == 0) {
      throw new IllegalArgumentException("Specify a name");
    }

    return new String(Base64.decodeBase64(str));
  }

}
