package com.dorlatro.config;

public class ApplicationProperties extends PersistentProperties {

  private static final long serialVersionUID = -1157383452007952982L;
  
  /**
   * A relative path, so it is resolved against the working directory.
   */
  private static final String FILE_NAME = "etc/app.properties";
  
  // Available Properties
  // Application version
  public static final String VERSION = "version";
  // Activation Key
  public static final String ACTIVATION_KEY = "activation.key";

  /**
   * Both keys start empty and are written to the file at once.
   */
  @Override
  protected void initDefaults() {
    setProperty(ACTIVATION_KEY, "");
    setProperty(VERSION, "");
    store();
  }
  
  /**
   * Initializes the properties with the default file.
   */  
  public ApplicationProperties() {
    this(FILE_NAME);
  }
  
  /**
   * Initializes the properties with a specific file.
   * @param fileName Configuration file.
   */  
  public ApplicationProperties(String fileName) {
    super(fileName);
  }
}
