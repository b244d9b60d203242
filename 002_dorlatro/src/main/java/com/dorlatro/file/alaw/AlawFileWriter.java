/*
 * Writes bytes one at a time or in blocks through a BufferedOutputStream. A BufferedOutputStream
 * passed in is used as it is; any other stream gets a 16 KiB buffer. Bytes are only sure to reach
 * the target once close flushes them, and after close both add methods throw IOException.
 */
package com.dorlatro.file.alaw;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

public class AlawFileWriter {
    private BufferedOutputStream bos = null;

    private void open(OutputStream os)
            throws IOException {
        if (os instanceof BufferedOutputStream)
            bos = (BufferedOutputStream) os;
        else
            bos = new BufferedOutputStream(os, 16*1024);
    }

    private AlawFileWriter() {
    }

    public AlawFileWriter(File file)
            throws IOException {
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

    public AlawFileWriter(OutputStream os)
            throws IOException {
        this();
        open(os);
    }

    /**
     * On a flush or close failure the field is cleared first and the error leaves as
     * UncheckedIOException, because the method declares no checked exception; callers that need
     * the error must catch that runtime type.
     */
    public void close() {
        try {
            if (bos != null) {
                bos.flush();
                bos.close();
            }
        }
        catch (IOException ioe) {
            bos = null;
            throw new UncheckedIOException(ioe);
        }

        bos = null;

        return;
    }

    /**
     * Only the low eight bits are stored, so add(0x1D5) writes 0xD5.
     */
    public void add(int b)
            throws IOException {
        if (bos == null)
            throw new IOException("Can not write samples - no stream to write to");

        bos.write(b);

        return;
    }
    
    public void add(byte[] buffer, int offset, int length)
            throws IOException {
        if (bos == null)
            throw new IOException("Can not write samples - no stream to write to");

        bos.write(buffer, offset, length);

        return;
    }
}
