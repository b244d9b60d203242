package com.talnetix.os;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Like SimpleProcessParser, but also keeps the whole output as one string when no error is found.
 */
public class SingleStringParser
extends SimpleProcessParser
{

    private static Logger _log = LoggerFactory.getLogger("com.talnetix.os");

    public SingleStringParser()
    {
    }

    /**
     * Looks for the String value returned from getErrorString() within the
     * InputStream and sets the status of the ProcessObject accordingly. If it
     * finds it, then it must mean there was an error. Otherwise the whole
     * output is stored in the ProcessObject.
     */
    public ProcessObject parseInputStream(InputStream ios)
    throws IOException
    {
        InputStreamReader inputStreamReader = new InputStreamReader(ios);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

        StringBuffer output = new StringBuffer();

        boolean foundError = false;
        String line = null;

        while ((line = bufferedReader.readLine()) != null)
        {
            // Lines are joined without newlines, so multi-line output comes back as one run-on
            // string.
            output.append(line);
            _log.debug("parsing \"" + line + "\"");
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

            processObject.setErrorMessage("Matched error string \"" + this.getErrorString() + "\" in process output");
        } else {
            // Output is stored only on success; on a match the output is discarded.
            processObject.setOutput(output.toString());
        }

        _log.debug("finished parsing process output");

        return processObject;
    }
}
