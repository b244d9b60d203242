package com.talnetix.app.common.property;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the properties of a named source: the properties file of that base name on the classpath
 * (for example "app" reads app.properties).
 */
public class PropertyReader {

  private ResourceBundle bundle;

  /**
   * A missing source is logged; every lookup then returns null.
   */
  public PropertyReader(String name) {
    try {
      bundle = ResourceBundle.getBundle(name);
    }
    catch (MissingResourceException e) {
      logger.error("Cannot find the property source " + name);
    }
  }

  /**
   * @return the value, or null when the source or the key is missing
   */
  public String getProperty(String key) {
    if (bundle == null) {
      return null;
    }
    try {
      return bundle.getString(key);
    }
    catch (MissingResourceException e) {
      return null;
    }
  }

  private static Logger logger = LoggerFactory.getLogger(
      "com.talnetix.app.common.property");
}
