package com.talnetix.dom.telephony.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Configuration.
 *
 */

class Config {

    /**
     * Singleton pattern.
     */
    private static Config config;

    /**
     * Properties.
     */
    private Properties properties = new Properties();

    /**
     * Configuration file.
     */
    private String cfgFileName;

    /**
     * File descriptor
     */
    private File cfgFile;

    /**
     * Returns a reference to the one and only instance.
     */
    public static Config getInstance() {
        // Lazy creation is unsynchronized, so the first call should happen on one thread; every
        // SnifferClientConfig shares this single instance and its properties.
        if (config == null) {
            config = new Config();
        }
        return config;
    }

    /**
     * Set name of configuration file.
     *
     * @param cfgFileName - name of config file.
     */
    public void setCfgFileName(String cfgFileName) {
        this.cfgFileName = cfgFileName;
    }

    /**
     * Load properties from file.
     */
    public void loadProperties() {
        // Records the file so that saveProperties writes back to the same path; saveProperties
        // needs loadProperties to have run first, or cfgFile is still null.
        cfgFile = new File(cfgFileName);
        try {
            // Keys already present from an earlier load are kept, and a missing or unreadable file
            // leaves the properties as they were, with only a message on stderr.
            properties.load(new FileInputStream(cfgFile));
        } catch (FileNotFoundException fnfe) {
            System.err.println("File not found exception file=" + cfgFileName);
        } catch (IOException ioe) {
            System.err.println("IOException when reading file=" + cfgFileName);
        }
    }

    /**
     * Save properties to file.
     */
    public void saveProperties() {
        try {
            properties.store(new FileOutputStream(cfgFile), "");
        } catch (IOException ioe) {
            System.err.println("IOException when writing file=" + cfgFileName);
        }
    }

    /**
     * Get property value.
     *
     * @param property - name of property.
     */
    public String getProperty(String property) {
        // Returns null for an absent key, and callers such as JTextField receive that null.
        return (String) properties.get(property);
    }

    /**
     * Set property value.
     *
     * @param property - name of property.
     * @param value    new value of property.
     */
    public void setProperty(String property, String value) {
        properties.setProperty(property, value);
    }

    /**
     * Hidden constructor
     */
    private Config() {
    }
}
