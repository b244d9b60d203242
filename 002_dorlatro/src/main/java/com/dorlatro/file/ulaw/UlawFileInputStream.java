/*
 * Presents a byte source as an InputStream. It always wraps the source in its own 16 KB
 * BufferedInputStream and forwards each call to it. After close the buffer reference is null, so
 * read, skip, available and reset throw IOException, while mark does nothing and markSupported
 * returns false.
 */
package com.dorlatro.file.ulaw;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UlawFileInputStream extends InputStream
{
    private BufferedInputStream bis = null;

    /**
     * Always adds a new buffer, even when the given stream is already buffered; UlawFileReader
     * reuses a BufferedInputStream instead.
     */
    private void open(InputStream is) throws IOException
    {
        bis = new BufferedInputStream(is, 16*1024);
    }

    private UlawFileInputStream()
    {
        super();
    }

    public UlawFileInputStream(File file) throws IOException
    {
        this();

        // If opening the file fails, any stream that was already created is closed before the
        // exception is passed on, so no file handle is left open.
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

    /**
     * The given stream becomes owned by this object: close() also closes it.
     */
    public UlawFileInputStream(InputStream is) throws IOException
    {
        this();

        open(is);
    }

    /**
     * Errors from the underlying close are swallowed. Calling close twice is harmless because the
     * reference is cleared.
     */
    public void close() throws IOException
    {
        try { if (bis != null) bis.close(); } catch (IOException ioe) {}
        bis = null;
    }

    public int read() throws IOException
    {
        if (bis == null) throw new IOException("Can not read samples - no stream to read from");
        
        return bis.read();
    }
    
    public int read(byte b[]) throws IOException
    {
        if (bis == null) throw new IOException("Can not read samples - no stream to read from");
        
        return bis.read(b);
    }
    
    public int read(byte b[], int off, int len) throws IOException
    {
        if (bis == null) throw new IOException("Can not read samples - no stream to read from");
        
        return bis.read(b, off, len);
    }

    /**
     * Reports false once closed, which matches mark doing nothing in that state.
     */
    public boolean markSupported()
    {
        return ((bis == null)? false : bis.markSupported());
    }
    
    public synchronized void mark(int readlimit)
    {
        if (bis != null) bis.mark(readlimit);
    }
    
    public synchronized void reset() throws IOException
    {
        if (bis == null) throw new IOException("Can not read data - no stream to read from");
        
        bis.reset();
    }
    
    public long skip(long n) throws IOException
    {
        if (bis == null) throw new IOException("Can not read samples - no stream to read from");
        
        return bis.skip(n);
    }
    
    public int available() throws IOException
    {
        if (bis == null) throw new IOException("Can not read samples - no stream to read from");
        
        return bis.available();
    }
}
