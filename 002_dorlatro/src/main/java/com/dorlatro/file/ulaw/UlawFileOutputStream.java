/*
 * Presents a byte sink as an OutputStream. It always wraps the target in its own 16 KB
 * BufferedOutputStream and forwards writes and flush to it. Data reaches the target only when the
 * buffer fills, on flush, or on close. After close every write and flush throws IOException.
 */
package com.dorlatro.file.ulaw;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class UlawFileOutputStream extends OutputStream
{
    private BufferedOutputStream bos = null;

    /**
     * Always adds a new buffer, even when the target is already buffered.
     */
    private void open(OutputStream os) throws IOException
    {
        bos = new BufferedOutputStream(os, 16*1024);
    }

    private UlawFileOutputStream()
    {
        super();
    }

    /**
     * If the file cannot be opened, any stream that was already created is closed before the
     * exception is rethrown.
     */
    public UlawFileOutputStream(File file) throws IOException
    {
        this();

        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(file);
            open(fos);
        }
        catch (IOException ioe)
        {
            try { if (fos != null) fos.close(); } catch (IOException qe) {}
            throw ioe;
        }
    }

    /**
     * The given stream is closed when this object is closed.
     */
    public UlawFileOutputStream(OutputStream os) throws IOException
    {
        this();

        open(os);
    }

    /**
     * Flushes before closing; any error, such as a failed final write, is reported to the caller.
     */
    public void close() throws IOException
    {
        // The reference is cleared in the outer finally even if flush or close throws, so a second
        // close does nothing and later writes fail.
        try { if (bos != null) { try { bos.flush(); } finally { bos.close(); } } } finally { bos = null; }
    }

    public void write(int b) throws IOException
    {
        if (bos == null) throw new IOException("Can not write data - no stream to write to");
        
        bos.write(b);
    }
    
    public void write(byte b[]) throws IOException
    {
        if (bos == null) throw new IOException("Can not write data - no stream to write to");
        
        bos.write(b);
    }
    
    public void write(byte b[], int off, int len) throws IOException
    {
        if (bos == null) throw new IOException("Can not write data - no stream to write to");
        
        bos.write(b, off, len);
    }

    /**
     * Unlike close, flush after close throws instead of doing nothing.
     */
    public void flush() throws IOException
    {
        if (bos == null) throw new IOException("Can not flush data - no stream to write to");
        
        bos.flush();
    }
}
