/*
 * Reads application settings through a PropertyReader named "app" and turns them into checked
 * values: the version string as stored, a connectivity mode limited to a fixed list, and the
 * embedded screen size as a Dimension. Every accessor is static and shares the one reader and
 * logger; main configures log4j and then logs each value.
 */
package com.talnetix.app.common.property;

import java.awt.Dimension;

import org.apache.log4j.PropertyConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
	\name environment properties.

   Keys used are:

   <table>
   <tr><td>version</td><td>The software version including build number</td></tr>
   </table>
*/
public class Environment {

  private static PropertyReader app = new PropertyReader("app");

  public static final String VERSION = "version";

  public static final String CONNECTIVITY_SUPPORT = "connectivity_support";

  public static final String[] CONNECTIVITY_SUPPORT_VALUES = {
    "lanserial", "serial", "lan"
  };

  public static final String SCREEN_RESOLUTION = "screen_resolution";

  public static final String[] SCREEN_RESOLUTION_VALUES = {
    "high", "low"
  };

  /**
   * getVersion
   *
   * @return String
   */
  public static String getVersion() {
    return app.getProperty(VERSION);
  }


  /**
 * Constructor
 */
public Environment() {}

  /**
   * Returns the stored value only if it exactly matches an entry of CONNECTIVITY_SUPPORT_VALUES; a
   * missing or differently spelled value, such as "LAN", is logged and replaced by the first
   * entry, "lanserial".
   */
  public static String getConnectivity() {
    String con = app.getProperty(CONNECTIVITY_SUPPORT);

    if (checkValue(con, CONNECTIVITY_SUPPORT_VALUES)) {
      return con;
    }
    else {
      logger.error(
          "Invalid connectivity specified in guisetting.properties. " + con);
      return CONNECTIVITY_SUPPORT_VALUES[0];
    }
  }

  /**
   * getEmbeddedScreenResolution
   *
   * @return Dimension
   */
  public static Dimension getEmbeddedScreenResolution() {
    String val = app.getProperty(SCREEN_RESOLUTION);
    // Only the exact value "high" gives 640 by 480; anything else, including a missing property,
    // falls back to 320 by 240.
    if (SCREEN_RESOLUTION_VALUES[0].equals(val)) {
      return new Dimension(640, 480);
    }
    else {
      return new Dimension(320, 240);
    }
  }


  /**
   * Matching is exact and case-sensitive; a null value matches no entry, so it yields false.
   */
  private static boolean checkValue(String val, String[] array) {
    for (int i = 0; i < array.length; i++) {
      if (array[i].equals(val)) {
        return true;
      }
    }

    return false;
  }

  private static Logger logger = LoggerFactory.getLogger(
      "com.talnetix.app.common.property");

  public static void main(String[] args) {
    PropertyConfigurator.configure("log.properties");
    logger.debug("version = " + getVersion());
    logger.debug("connectivity = " + getConnectivity());
    logger.debug("embedded screen resolution = " +
                                                  getEmbeddedScreenResolution());
  }
}
