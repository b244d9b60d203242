package com.talnetix.tech.util;

import java.io.FileInputStream;
import java.io.IOException;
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
	 * Created eagerly when the class loads, so the constructor reads setup.properties once from
	 * the working directory before any caller can act.
	 */
	private static SetupEnv instance = new SetupEnv();
	
	public static SetupEnv getInstance() {
		return instance;
	}
	
	public String getProperty(String name, String def) {
		return prop.getProperty(name, def);
	}

	private SetupEnv() {
		// setup properties
		prop = new Properties();
		// A missing or unreadable file only prints a stack trace, leaving an empty Properties so
		// every lookup returns its default.
		try {
			FileInputStream is  = new FileInputStream("setup.properties");
			prop.load(is);
			System.out.println(prop);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
