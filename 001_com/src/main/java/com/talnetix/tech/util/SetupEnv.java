/*
 * Loads key-value settings once from setup.properties in the working directory and serves them
 * through one shared instance. Data-file paths are built from the data_dir setting, or from a
 * per-user Windows default when it is absent.
 */
package com.talnetix.tech.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * 
 * This class provides global access to the Runtime Properties
 * Singleton access, setup information is retrieved from setup.properties
 * file.
 * 
 *
 */
public class SetupEnv {
	private Properties prop;
	/**
	 * Created eagerly when the class loads, so the file is read once, before any getInstance call
	 * returns.
	 */
	private static SetupEnv instance = new SetupEnv();
	
	public static SetupEnv getInstance() {
		return instance;
	}
	
	public String getDataDir() {
		// Used only when setup.properties has no data_dir entry.
		String default_dir = "C:\\Documents and Settings\\" + 
			System.getProperty("user.name") + 
			"\\Application Data\\TRCapture";
		
		String data_dir = getInstance().getProperty("data_dir", default_dir);
		
		return data_dir;
	}
	
	public String getDataFilePath(String filename) {

		return getDataDir() + File.separator + filename;
	}
	
	public String getProperty(String name, String def) {
		return prop.getProperty(name, def);
	}

	public int getIntProperty(String name, int def) {
		// The default goes in as its decimal string so both paths meet parseInt; a non-numeric
		// stored value throws NumberFormatException.
		return Integer.parseInt(getProperty(name, new Integer(def).toString()));
	}

	public String getProperty(String name) {
		return prop.getProperty(name);
	}

	public Enumeration propertyNames() {
		return prop.propertyNames();
	}	
	
	private SetupEnv() {
		// setup properties
		prop = new Properties();
		// If the file is missing or unreadable, prop stays empty and every lookup returns its
		// default or null.
		try {
			FileInputStream is  = new FileInputStream("setup.properties");
			prop.load(is);
			System.out.println(prop);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
