/*
 * Wraps a file or a caller's stream in a 16 KiB BufferedInputStream and exposes it as an
 * InputStream. While the stream is open, each read, skip, available and reset call goes straight
 * to the buffer. After close those calls throw IOException, mark is ignored and markSupported
 * answers false.
 */
package com.dorlatro.file.pcm;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PcmFileInputStream
    extends InputStream
{
    /**
     * Null both before open and after close, which is how each method detects a closed stream.
     */
    private BufferedInputStream bis = null;
    
    private void open(InputStream is)
        throws IOException
    {
        bis = new BufferedInputStream(is, 16*1024);
    }
    
    private PcmFileInputStream()
    {
    }
    
    /**
     * If anything fails after the file is opened, that file is closed before the exception is
     * rethrown; when the FileInputStream constructor itself throws, fis is still null and is
     * skipped.
     */
    public PcmFileInputStream(File file)
        throws IOException
    {
        this();
        
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            open(fis);
        }
        catch (IOException ioe) {
            try {
                if (fis != null)
                    fis.close();
            }
            catch (IOException ie) {
            }

            throw ioe;
        }
    }
    
    /**
     * Closing this object closes the supplied stream through the buffer.
     */
    public PcmFileInputStream(InputStream is)
        throws IOException
    {
        this();
        open(is);
    }

    /**
     * Any error from closing the buffer is discarded, and the field is then cleared so that every
     * later read reports IOException.
     */
    @Override
    public void close()
        throws IOException
    {
        try {
            if (bis != null)
                bis.close();
        }
        catch (IOException ioe) {
        }
        
        bis = null;
        
        return;
    }

    @Override
    public int read()
        throws IOException
    {
        if (bis == null)
            throw new IOException("Can not read samples - no stream to read from");
        
        return bis.read();
    }

    @Override
    public int read(byte[] b)
        throws IOException
    {
        if (bis == null)
            throw new IOException("Can not read samples - no stream to read from");
        
        return bis.read(b);
    }

    @Override
    public int read(byte[] b, int off, int len)
        throws IOException
    {
        if (bis == null)
            throw new IOException("Can not read samples - no stream to read from");
        
        return bis.read(b, off, len);
    }

    @Override
    public boolean markSupported()
    {
        // True exactly while the stream is open, since BufferedInputStream supports mark.
        return ((bis != null) && (bis.markSupported()));
    }

    @Override
    synchronized
    public void mark(int readlimit)
    {
        if (bis != null)
            bis.mark(readlimit);
        
        return;
    }

    @Override
    synchronized
    public void reset()
        throws IOException
    {
        if (bis == null)
            throw new IOException("Can not read data - no stream to read from");
        
        bis.reset();
        
        return;
    }

    @Override
    public long skip(long n)
        throws IOException
    {
        if (bis == null)
            throw new IOException("Can not read samples - no stream to read from");
        
        return bis.skip(n);
    }

    @Override
    public int available()
        throws IOException
    {
        if (bis == null)
            throw new IOException("Can not read samples - no stream to read from");
        
        return bis.available();
    }
}
