/*
 * A Properties table bound to one file name: the constructor loads that file at once, and store
 * writes the current entries back to the same file. If the file cannot be opened or read, load
 * falls back to initDefaults, a hook that subclasses override to fill in values. The base hook
 * adds nothing, so in that case the table stays empty.
 */
package com.dorlatro.config;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PersistentProperties extends Properties {
    private static final long serialVersionUID = -6542542211754418535L;
    private static Logger logger = LoggerFactory.getLogger(PersistentProperties.class);

    private String fileName;

    /**
     * Called from load, which the constructor runs, so an override executes before the subclass's
     * own field initialisers and should rely only on static state.
     */
    protected void initDefaults() {
        // dummy to be overridden ...
    }

    public PersistentProperties(String fileName) {
        this.fileName = fileName;

        load();
    }

    public String getFileName() {
        return fileName;
    }

    public void load() {
        FileReader fr = null;
        try {
            fr = new FileReader(fileName);
        }
        catch (FileNotFoundException fnfe) {
            logger.warn("Missing configuration file " + fileName, fnfe);
            initDefaults();
            logger.info("Using defaults: " + super.toString());
            return;
        }

        try {
            // On a read error, entries parsed before the failure remain in the table, and
            // initDefaults then adds its values or replaces them.
            load(fr);
        }
        catch (IOException ioe) {
            logger.warn("Failed to read " + fileName, ioe);
            initDefaults();
            logger.info("Using defaults: " + super.toString());
        }
        finally {
            try {
                fr.close();
            }
            catch (IOException ioe) {
                // ignore
            }
        }
    }

    public void store() {
        FileWriter fw = null;
        try {
            fw = new FileWriter(fileName);
        }
        catch (IOException ioe) {
            logger.error("Failed to save " + fileName, ioe);
            return;
        }

        try {
            store(fw, "");
        }
        catch (IOException ioe) {
            logger.error("Failed to save " + fileName, ioe);
        }
        finally {
            try {
                fw.close();
            }
            catch (IOException ioe) {
                // ignore
            }
        }
    }

}
