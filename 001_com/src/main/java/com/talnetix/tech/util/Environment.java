package com.talnetix.tech.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton access to the environment properties of the installation, read once from
 * environment.properties in the working directory.
 * <p>
 * Keys used are "os" (the host type, "linux" by default) and "time_zones_&lt;area&gt;" (the
 * zone names of an area separated by '%').
 */
public class Environment
{
    public static final String FILE_NAME = "environment.properties";

    public static final String OS = "os";

    public static final String LINUX = "linux";

    private static Logger logger = LoggerFactory.getLogger("com.talnetix.tech.util");

    private static Environment instance = new Environment();

    private Properties prop = new Properties();


    public static Environment getInstance()
    {
        return instance;
    }


    /** @return the value, or null when the key is not set */
    public String getProperty(String name)
    {
        return prop.getProperty(name);
    }


    public String getProperty(String name, String def)
    {
        return prop.getProperty(name, def);
    }


    public boolean isLinux()
    {
        return getProperty(OS, LINUX).equals(LINUX);
    }


    private Environment()
    {
        // A missing file leaves the properties empty, so every caller gets its default.
        try
        {
            InputStream is = new FileInputStream(FILE_NAME);
            try
            {
                prop.load(is);
            }
            finally
            {
                is.close();
            }
        }
        catch (IOException e)
        {
            logger.warn("Cannot read " + FILE_NAME + ": " + e.getMessage());
        }
    }
}
