package com.talnetix.os;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Map;

/**
 * Reads a configuration file, opened by ConfigFileEditor, into a map of values. The keys are
 * given by each reader.
 */
public interface ConfigFileReader
{
    Map read(BufferedReader bufferedReader) throws IOException;
}
