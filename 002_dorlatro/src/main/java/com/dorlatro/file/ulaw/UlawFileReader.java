/*
 * Reads u-law sample bytes through get() calls instead of the InputStream API. It buffers the
 * source with 16 KB unless the source is already a BufferedInputStream. After close both get
 * methods throw IOException.
 */
package com.dorlatro.file.ulaw;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UlawFileReader
{
    private BufferedInputStream bis = null;

    private void open(InputStream is) throws IOException
    {
        // An existing BufferedInputStream is used as is, which avoids a second layer of buffering;
        // either way close() closes it.
        if (is instanceof BufferedInputStream) bis = (BufferedInputStream) is;
        else bis = new BufferedInputStream(is, 16*1024);
    }

    private UlawFileReader()
    {
        super();
    }

    /**
     * If opening the file fails, any stream that was already created is closed before the
     * exception is rethrown.
     */
    public UlawFileReader(File file) throws IOException
    {
        this();

        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(file);
            open(fis);
        }
        catch (IOException ioe)
        {
            try { if (fis != null) fis.close(); } catch (IOException qe) {}
            throw ioe;
        }
    }

    public UlawFileReader(InputStream is) throws IOException
    {
        this();

        open(is);
    }

    /**
     * Declares no exception. Close errors are swallowed and the reader is left closed.
     */
    public void close()
    {
        try { if (bis != null) bis.close(); } catch (IOException ioe) {}
        bis = null;
    }

    /**
     * Returns the sample as 0 to 255, or -1 at end of stream.
     */
    public int get() throws IOException
    {
        if (bis == null) throw new IOException("Can not read samples - no stream to read from");
        
        return bis.read();
    }
    
    /**
     * Returns the number of samples read, which can be fewer than length, or -1 at end of stream.
     */
    public int get(byte buffer[], int offset, int length) throws IOException
    {
        if (bis == null) throw new IOException("Can not read samples - no stream to read from");
        
        return bis.read(buffer, offset, length);
    }
}
