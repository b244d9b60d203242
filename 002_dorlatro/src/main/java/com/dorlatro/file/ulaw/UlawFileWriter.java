/*
 * Writes u-law sample bytes through add() calls instead of the OutputStream API. It buffers the
 * target with 16 KB unless the target is already a BufferedOutputStream. Samples reach the target
 * only when the buffer fills or on close. After close both add methods throw IOException.
 */
package com.dorlatro.file.ulaw;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

public class UlawFileWriter
{
    private BufferedOutputStream bos = null;

    private void open(OutputStream os) throws IOException
    {
        // An existing BufferedOutputStream is used directly, so it adds no second buffer; close()
        // closes it either way.
        if (os instanceof BufferedOutputStream) bos = (BufferedOutputStream) os;
        else bos = new BufferedOutputStream(os, 16*1024);
    }

    private UlawFileWriter()
    {
        super();
    }

    /**
     * If opening the file fails, any stream that was already created is closed before the
     * exception is rethrown.
     */
    public UlawFileWriter(File file) throws IOException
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

    public UlawFileWriter(OutputStream os) throws IOException
    {
        this();

        open(os);
    }

    /**
     * Buffered bytes are flushed before close; any IO error is thrown as an UncheckedIOException and
     * the writer then stays closed.
     */
    public void close()
    {
        try { if (bos != null) { bos.flush(); bos.close(); } }
        catch (IOException ioe) { bos = null; throw new UncheckedIOException(ioe); }
        bos = null;
    }

    /**
     * As with OutputStream.write, only the low 8 bits are stored, so add(0x1FF) writes 0xFF.
     */
    public void add(int b) throws IOException
    {
        if (bos == null) throw new IOException("Can not write samples - no stream to write to");
        
        bos.write(b);
    }
 
    /**
     * Writes length bytes starting at offset. They are held in the buffer until it fills or the
     * writer is closed.
     */
    public void add(byte buffer[], int offset, int length) throws IOException
    {
        if (bos == null) throw new IOException("Can not write samples - no stream to write to");
        
        bos.write(buffer, offset, length);
    }
}
