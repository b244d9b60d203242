/*
 * Creates a TRC output by writing the given header at once on open, then appends each page passed
 * to addPage in call order. Output goes through a buffer, so data reaches the target only on flush
 * or close, and close is needed to finish the file. After close, addPage throws.
 */
package com.dorlatro.file.trc;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class TrcFileWriter {

    private TrcFileHeader fileHeader;
    private BufferedOutputStream bos;
    private DataOutputStream dos;

    /**
     * Reuses a caller's BufferedOutputStream, otherwise adds a 16384-byte buffer. If writing the
     * header fails, the streams are closed and the error is rethrown.
     */
    private void open(OutputStream os) throws IOException {

        try {
            if (os instanceof BufferedOutputStream) {
                bos = (BufferedOutputStream)os;
            }
            else {
                bos = new BufferedOutputStream(os, 16384);
            }
            dos = new DataOutputStream(bos);
            fileHeader.write(dos);                
        }
        catch (IOException ioex) {
            close();
            throw ioex;
        }
    }
    
    private TrcFileWriter(TrcFileHeader fileHeader) {
        this.fileHeader = fileHeader;
        bos = null;
        dos = null;
   } 
    
    public TrcFileWriter(File file, TrcFileHeader fileHeader) throws IOException {
        this(fileHeader);

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(file);
            open(fos);
        }
        catch (IOException ioex) {
            try { if (fos != null) fos.close(); } catch (IOException ioex2) {}
        	throw ioex;
        }
    }

    /**
     * The writer takes over the stream, and close closes it.
     */
    public TrcFileWriter(OutputStream os, TrcFileHeader fileHeader) throws IOException {
        this(fileHeader);
        open(os);
    }

    public void close() {
        // Errors while flushing or closing are swallowed, so close reports no failure even if
        // buffered pages were not written.
        try { if (dos != null) { dos.flush(); dos.close(); } } catch (IOException ioex) {}
        try { if (bos != null) bos.close(); } catch (IOException ioex) {}
        bos = null;
        dos = null;
    }
    
    public void addPage(TrcFilePage page) throws IOException {
        if (dos == null) {
            throw new IOException("Can not write page - no stream to write to");
        }
        page.write(dos);
    }
}
