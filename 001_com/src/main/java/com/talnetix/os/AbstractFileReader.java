package com.talnetix.os;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A ConfigFileReader that hands each line of the file, as read, to processLine; subclasses put
 * what they find into values, which read returns.
 */
public abstract class AbstractFileReader implements ConfigFileReader
{
    /**
     * A new map for each read.
     */
    protected Map values = new HashMap();

    public Map read(BufferedReader bufferedReader) throws IOException
    {
        values = new HashMap();
        String line;
        while ((line = bufferedReader.readLine()) != null)
        {
            processLine(line);
        }
        return values;
    }

    public abstract void processLine(String line) throws IOException;
}
