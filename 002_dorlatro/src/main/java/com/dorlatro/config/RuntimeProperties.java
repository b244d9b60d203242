/*
 * Runtime settings stored in runtime.properties, which resolves against the working directory. The
 * keys are directory paths and configuration-file paths, and their defaults are relative to the
 * current directory.
 */
package com.dorlatro.config;

public class RuntimeProperties extends PersistentProperties {
    private static final long serialVersionUID = -4920546125715172611L;

    private static final String FILE_NAME = "runtime.properties";

    public static final String DIR_ETC = "dir.etc";
    public static final String DIR_LOG = "dir.log";
    public static final String DIR_DB = "dir.db";

    public static final String CFG_APP = "cfg.app";
    public static final String CFG_LOG = "cfg.log";
    
    @Override
    protected void initDefaults() {
        setProperty(DIR_ETC, "./etc");
        setProperty(DIR_LOG, "./log");
        setProperty(DIR_DB, "./db");

        setProperty(CFG_APP, "./etc/app.properties");
        setProperty(CFG_LOG, "./etc/log4j.properties");

        // Saving the defaults means the next run finds the file already written.
        store();
    }

    public RuntimeProperties() {
        super(FILE_NAME);
    }
}
