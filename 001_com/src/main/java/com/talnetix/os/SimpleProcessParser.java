package com.talnetix.os;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A simple process parser that parses out error strings from an input stream (which is
 * usually a reference to a processes standard output).
 *
 */
public class SimpleProcessParser
implements ProcessParser
{
    /**
     * SimpleProcessParser marks failure only when the error string appears in the output; the exit
     * status is handled by ProcessManager.
     */
    private static Logger _log = LoggerFactory.getLogger("com.talnetix.os");
    /**
     * When null, no error matching is done and parseInputStream always returns a default
     * ProcessObject.
     */
    private String errorString = null;

    public SimpleProcessParser()
    {
    }

    public void setErrorString(String s)
    {
        this.errorString = s;
    }

    public String getErrorString()
    {
        return this.errorString;
    }

    /**
     * Looks for the String value returned from getErrorString() within the
     * InputStream and sets the status of the ProcessObject accordingly. If it
     * finds it, then it must mean there was an error.
     */
    public ProcessObject parseInputStream(InputStream ios)
    throws IOException
    {
        InputStreamReader inputStreamReader = new InputStreamReader(ios);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

        boolean foundError = false;
        String line = null;

        while ((line = bufferedReader.readLine()) != null)
        {
            _log.debug("parsing \"" + line + "\"");
            // The whole stream is always read even after a match, so the process output is fully
            // drained.
            if (this.getErrorString() != null)
                if (line.indexOf(this.getErrorString()) != -1)
                {
                    foundError = true;
                    _log.warn("found error in output \"" + line + "\"");
                }
        }

        ProcessObject processObject = new ProcessObject();

        if (foundError)
        {
            processObject.setStatus(-1);

            // Only the configured error string goes into the message, not the line that matched
            // it.
            processObject.setErrorMessage("Matched error string \"" + this.getErrorString() + "\" in process output");
        }

        _log.debug("finished parsing process output");

        return processObject;
    }

    /**
     * Returns the contents of a error stream.
     */
    public String parseErrorStream(InputStream errorStream)
    throws IOException
    {
        InputStreamReader inputStreamReader = new InputStreamReader(errorStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        StringBuffer errortext = new StringBuffer();
        String line = null;
        // Lines are concatenated without separators, e.g. "a" and "b" give "ab".
        while ((line = bufferedReader.readLine()) != null)
            errortext.append(line);

        _log.debug("parsed error stream " + errortext.toString());
        return errortext.toString();
    }
}
