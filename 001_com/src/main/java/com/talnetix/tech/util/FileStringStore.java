package com.talnetix.tech.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/** Manages a file space where you can store lines of strings.
   Create the file, then close it
   You'll probably open it more than once.
*/
public class FileStringStore
{

    private BufferedWriter out;
    private BufferedReader in;
    private String fileName;
    private int size;

    /** Create a string store with no strings in it */
    public FileStringStore(String fileName) throws IOException
    {
        //if file exists already, delete it.
        File file = new File(fileName);
        if (file.exists())
        {
            // The result of delete is ignored. FileWriter with append false truncates the file
            // anyway.
            file.delete();
        }
        this.fileName = fileName;
        // One string per line, so a string containing a line break comes back as several strings.
        out = new BufferedWriter(new FileWriter(fileName, false));
        in = null;
        size = 0;
    }

    /** Add a string to the file space. It is assumed the store will eventually be used for
     reading. */
    public void add(String str) throws IOException
    {
        out.write(str);
        out.newLine();
        // size counts adds since creation or the last resetForWriting, not the lines left to read.
        size++;
    }

    /** Find out how many strings are currently in this space */
    public int getSize()
    {
        return size;
    }

    /** Prepare for reading the strings back */
    public void resetForReading() throws IOException
    {
        // Closing flushes the buffered lines to disk before the reader opens the file.
        if (out != null)
        {
            out.close();
            out = null;
        }
        in = new BufferedReader(new FileReader(fileName));
    }

    /** Prepare for (re)writing the strings.
     Get rid of whatever may be in an open reading file.
     Get rid of whatever in alredy in the file.
     This gets set up for "add()" just like a new string store
     */
    public void resetForWriting() throws IOException
    {
        if (in != null)
        {
            in.close();
            in = null;
        }
        // The FileWriter below truncates the file even if this delete fails. Adds then start again
        // from an empty file.
        new File(fileName).delete();
        size = 0;
        out = new BufferedWriter(new FileWriter(fileName, false));
    }

    /** Returns a string as a string, but a null means
     the reading is done
     This class does not remove the string from the store
     */
    public String get() throws IOException
    {
        // Before resetForReading, or after close, this returns null as if every string had been
        // read.
        return in == null ? null : in.readLine();
    }

    /** Close up the store so it is not available for action.
     The store can be reopened by calling the resetXXX() method for the desired action */
    public void close() throws IOException
    {
        if (in != null)
        {
            in.close();
            in = null;
        }
        if (out != null)
        {
            out.close();
            out = null;
        }
    }

    /** see if this space contains any more items */
    public boolean isEmpty()
    {
        try
        {
            // ready() is false when nothing is buffered or readable without blocking. An
            // IOException also counts as empty.
            return in == null || !in.ready();
        }
        catch (IOException ioe)
        {
            return true;
        }
    }
}
