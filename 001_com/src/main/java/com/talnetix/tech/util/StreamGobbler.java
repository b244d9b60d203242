package com.talnetix.tech.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * Reads the output or error stream of an exec'ed process on its own thread, so the process
 * cannot block on a full pipe. The text read is kept for getOutput and, when an output stream
 * is given, also written there; that stream is closed at the end.
 */
public class StreamGobbler extends Thread
{
    public StreamGobbler(InputStream is, String type)
    {
        this(is, type, null);
    }


    public StreamGobbler(InputStream is, String type, OutputStream redirect)
    {
        super("StreamGobbler " + type);
        this.is = is;
        this.type = type;
        this.redirect = redirect;
    }


    /**
     * When set, blank lines and the command prompt lines (e.g. "C:\DATA>mycmd") that command.com
     * echoes while running a batch file are left out.
     */
    public void setSkipLines(boolean skipLines)
    {
        this.skipLines = skipLines;
    }


    /** @return true from start until the whole stream has been read */
    public boolean isRunning()
    {
        return running;
    }


    /** @return the lines read so far, each ended by a line separator */
    public synchronized String getOutput()
    {
        return output.toString();
    }


    public synchronized void start()
    {
        running = true;
        super.start();
    }


    public void run()
    {
        PrintWriter writer = null;
        try
        {
            if (redirect != null)
            {
                writer = new PrintWriter(redirect);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null)
            {
                if (skipLines && (line.trim().length() == 0 || line.matches("^[A-Za-z]:\\\\.*>.*")))
                {
                    continue;
                }
                synchronized (this)
                {
                    output.append(line).append(System.getProperty("line.separator"));
                }
                if (writer != null)
                {
                    writer.println(line);
                }
            }
        }
        catch (IOException ioe)
        {
            System.out.println(type + " stream read failed: " + ioe.getMessage());
        }
        finally
        {
            if (writer != null)
            {
                writer.close();
            }
            running = false;
        }
    }


    private InputStream is;
    private String type;
    private OutputStream redirect;
    private boolean skipLines = false;
    private volatile boolean running = false;
    private StringBuffer output = new StringBuffer();
}
