package com.talnetix.os;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Writes the contents of a configuration file, opened (and emptied) by ConfigFileEditor.
 */
public interface ConfigFileWriter
{
    void write(BufferedWriter bufferedWriter) throws IOException;
}
