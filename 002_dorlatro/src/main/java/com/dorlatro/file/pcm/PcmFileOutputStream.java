/*
 * Exposes a file or a caller's stream as an OutputStream backed by a 16 KiB BufferedOutputStream.
 * Writes collect in the buffer until it fills, flush is called or close runs. After close, every
 * write and flush throws IOException.
 */
package com.dorlatro.file.pcm;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PcmFileOutputStream
    extends OutputStream
{
    private BufferedOutputStream bos = null;
    
    private void open(OutputStream os)
        throws IOException
    {
        bos = new BufferedOutputStream(os, 16*1024);
    }
    
    private PcmFileOutputStream()
    {
    }
    
    /**
     * A failure after the file is opened closes it before rethrowing; if the FileOutputStream
     * constructor throws, fos is null and nothing is closed.
     */
    public PcmFileOutputStream(File file)
        throws IOException
    {
        this();
        
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            open(fos);
        }
        catch (IOException ioe) {
            try {
                if (fos != null)
                    fos.close();
            }
            catch (IOException ie) {
            }

            throw ioe;
        }
    }
    
    public PcmFileOutputStream(OutputStream os)
        throws IOException
    {
        this();
        open(os);
    }

    /**
     * Only the flush or close inside the null check can throw, so bos is non-null in the catch.
     * There the buffer gets one more quiet close attempt, the field is cleared and the original
     * error is rethrown, leaving the object closed either way.
     */
    @Override
    public void close()
        throws IOException
    {
        try {
            if (bos != null) {
                bos.flush();
                bos.close();
            }
        }
        catch (IOException ioe) {
            try {
                bos.close();
            }
            catch (IOException ie) {
            }

            bos = null;
            throw ioe;
        }
        
        bos = null;
        
        return;
    }

    /**
     * Writes the low eight bits of b, so 0x1D5 is stored as 0xD5.
     */
    @Override
    public void write(int b)
        throws IOException
    {
        if (bos == null)
            throw new IOException("Can not write data - no stream to write to");
        
        bos.write(b);
        
        return;
    }

    @Override
    public void write(byte[] b)
        throws IOException
    {
        if (bos == null)
            throw new IOException("Can not write data - no stream to write to");
        
        bos.write(b);
        
        return;
    }

    @Override
    public void write(byte[] b, int off, int len)
        throws IOException
    {
        if (bos == null)
            throw new IOException("Can not write data - no stream to write to");
        
        bos.write(b, off, len);
        
        return;
    }

    @Override
    public void flush()
        throws IOException
    {
        if (bos == null)
            throw new IOException("Can not flush data - no stream to write to");
        
        bos.flush();
        
        return;
    }
}
