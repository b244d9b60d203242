package com.talnetix.os;

import java.io.IOException;
import java.io.InputStream;

/**
 * Turns the streams of a process run by ProcessManager into a ProcessObject.
 */
public interface ProcessParser
{
    /**
     * Reads the standard output (or, after a failed run, what is left of the error stream).
     * Setting status -1 on the result marks the run as failed.
     */
    ProcessObject parseInputStream(InputStream ios) throws IOException;

    /**
     * Reads the error stream of a failed run into an error message; "" when it is empty.
     */
    String parseErrorStream(InputStream errorStream) throws IOException;
}
