/*
 * Runs an external command and turns its outcome into a ProcessObject through a ProcessParser.
 * Both overloads read stdout and stderr fully, then wait for the exit status. On exit 0 the parser
 * reads stdout. Otherwise it reads the captured stderr for an error message and builds the object.
 * IO or interrupt failures produce an object with status -1 and a message; the command text is set
 * on every path.
 */
package com.talnetix.os;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessManager
{

    private static Logger _log = LoggerFactory.getLogger("com.talnetix.os");

    /**
     * Runtime.exec(String) splits the command on whitespace with no shell quoting, so an argument
     * containing spaces cannot be passed this way.
     */
    public static ProcessObject executeProcess(String shellCommand, ProcessParser parser)
    {
        Process process = null;
        Runtime runtime = null;
        ProcessObject processObject = null;
        try
        {
            _log.debug("executing system command \""+ shellCommand + "\"");
            runtime = Runtime.getRuntime();
            process = runtime.exec(shellCommand);
            // Both pipes are drained before waitFor, so a process that writes a lot of output
            // cannot stall on a full pipe and keep waitFor from returning.
            byte[][] output = drainStreams(process);
            // Stderr is already fully captured in memory, so it can be parsed after the process
            // has ended.
            InputStream errorStream = new ByteArrayInputStream(output[1]);

            // wait for the process to finish prior to returning;
            int status = process.waitFor();
            _log.debug("got back status "+ status);

            String errorMessage;
            if (status == 0)
            {
                processObject = parser.parseInputStream(new ByteArrayInputStream(output[0]));
                // A status of -1 from the parser means the output matched an error condition;
                // returning here keeps it from being overwritten by the exit code 0.
                if (processObject.getStatus() == -1)
                {
                    processObject.setCommand(shellCommand);
                    // don't check the error stream if the input stream told us
                    // it's a failure
                    return processObject;
                }
            }
            else
            {
                // parseErrorStream reads errorStream to its end first, so parseInputStream then
                // receives a stream already at its end; its result is the object that takes the
                // message and status.
                errorMessage = parser.parseErrorStream(errorStream);
                processObject = parser.parseInputStream(errorStream);
                // An empty stderr leaves the error message unset.
                if (errorMessage.length() > 0)
                {
                    processObject.setErrorMessage(errorMessage);
                }
            }

            processObject.setCommand(shellCommand);

            // The exit status replaces whatever status the parser set.
            processObject.setStatus(status);

            return processObject;
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            // The exception can come before any parsing, so a plain ProcessObject may have to be
            // created to carry the message.
            if (processObject == null)
                processObject = new ProcessObject(shellCommand);
            processObject.setErrorMessage("IO Exception : " + ioe.getMessage());
        }
        catch (InterruptedException ie)
        {
            if (processObject == null)
                processObject = new ProcessObject(shellCommand);
            processObject.setErrorMessage("process interrupted : " + ie.getMessage());
        }

        // Both catch paths fall through here; -1 marks the failure with the same value the parsers
        // use for a matched error.
        processObject.setCommand(shellCommand);
        processObject.setStatus(-1);
        return processObject;
    }

    /**
     * Each array element is passed as its own argument without splitting; the joined string is
     * used only for logging and setCommand.
     */
    public static ProcessObject executeProcess(String[] shellCommand, ProcessParser parser)
    {
        Process process = null;
        Runtime runtime = null;
        ProcessObject processObject = null;

        // Elements are joined with single spaces and the trailing one is trimmed, e.g. {"ls",
        // "-l", "/tmp"} becomes "ls -l /tmp".
        String shellCommandString = new String();
        for (int idx = 0; idx < shellCommand.length; idx++)
        {
            shellCommandString += shellCommand[idx];
            shellCommandString += " ";
        }
        shellCommandString = shellCommandString.trim();

        try
        {
            _log.debug("executing system command \""+ shellCommandString + "\"");
            runtime = Runtime.getRuntime();
            process = runtime.exec(shellCommand);
            byte[][] output = drainStreams(process);
            InputStream errorStream = new ByteArrayInputStream(output[1]);

            // wait for the process to finish prior to returning;
            int status = process.waitFor();
            _log.debug("got back status "+ status);

            String errorMessage;
            if (status == 0)
            {
                processObject = parser.parseInputStream(new ByteArrayInputStream(output[0]));
                if (processObject.getStatus() == -1)
                {
                    processObject.setCommand(shellCommandString);
                    // don't check the error stream if the input stream told us
                    // it's a failure
                    return processObject;
                }
            }
            else
            {
                errorMessage = parser.parseErrorStream(errorStream);
                processObject = parser.parseInputStream(errorStream);
                if (errorMessage.length() > 0)
                {
                    processObject.setErrorMessage(errorMessage);
                }
            }

            processObject.setCommand(shellCommandString);
            processObject.setStatus(status);

            return processObject;
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            if (processObject == null)
                processObject = new ProcessObject(shellCommandString);
            processObject.setErrorMessage("IO Exception : " + ioe.getMessage());
        }
        catch (InterruptedException ie)
        {
            if (processObject == null)
                processObject = new ProcessObject(shellCommandString);
            processObject.setErrorMessage("process interrupted : " + ie.getMessage());
        }

        processObject.setCommand(shellCommandString);
        processObject.setStatus(-1);
        return processObject;
    }

    /**
     * Returns {stdout, stderr}. Stderr starts as an empty array, so if reading it fails the caller
     * still gets an empty array rather than null.
     */
    private static byte[][] drainStreams(final Process process) throws IOException, InterruptedException
    {
        // The error stream is read on its own thread, so a process that fills one pipe while the
        // other is being read does not block.
        final byte[][] output = new byte[][] { null, new byte[0] };
        Thread errReader = new Thread()
        {
            public void run()
            {
                try
                {
                    output[1] = process.getErrorStream().readAllBytes();
                }
                catch (IOException ioe)
                {
                    _log.debug("error reading process error stream", ioe);
                }
            }
        };
        errReader.start();
        // The calling thread reads stdout to end of stream while the helper thread reads stderr.
        output[0] = process.getInputStream().readAllBytes();
        // The join ensures the helper has finished and its write to output[1] is visible before
        // the array is returned.
        errReader.join();
        return output;
    }
}
