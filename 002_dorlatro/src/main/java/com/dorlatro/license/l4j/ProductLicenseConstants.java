/*
 * Shared static settings: the token length that activate checks and the custom feature name read
 * for session counts.
 */
package com.dorlatro.license.l4j;

public class ProductLicenseConstants {
  public static int ACTIVATION_TOKEN_LENGTH=65;

  public static int LICENSE_TEXT_LENGTH=1756;


  public static String ALGAS_BASE_URL="http://license-server.example/algas";

  /**
   * Common SCF parameters
   */
  public static String SCF_SESSIONS="sessions";
}
