/*
 * Opens a TRC input, reads the file header once at open time, then hands out pages one call at a
 * time in the format the header's version selects. Version 3 pages are parsed directly by
 * TrcFilePage.read. Version 2 pages come from a V2TrcFilePageFactory, created at open over the
 * same data stream and the header start time. Any other version opens but makes getPage throw.
 */
package com.dorlatro.file.trc;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class TrcFileReader {

    private BufferedInputStream bis = null;
    private DataInputStream dis = null;
    private TrcFileHeader fileHeader = new TrcFileHeader();
    private V2TrcFilePageFactory v2PageFactory = null;

    /**
     * Reuses a caller's BufferedInputStream, otherwise adds a 16384-byte buffer. A failed header
     * read closes the streams and rethrows, so the constructor fails without leaving an open
     * reader.
     */
    private void open(InputStream is) throws IOException {

        try {
            if (is instanceof BufferedInputStream) {
                bis = (BufferedInputStream)is;
            }
            else {
                bis = new BufferedInputStream(is, 16384);
            }
            dis = new DataInputStream(bis);
            fileHeader.read(dis);

            if (fileHeader.getVersion() == TrcFileConstants.TRC_V2) {
                v2PageFactory = new V2TrcFilePageFactory(dis, fileHeader.getStartTime());
            }
        }
        catch (IOException ioex) {
            close();
            throw ioex;
        }
    }

    public TrcFileReader(File file) throws IOException {
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(file);
            open(fis);
        }
        catch (IOException ioex) {
            // This also covers a failure before open wrapped the file stream; closing a
            // FileInputStream a second time has no effect.
            try { if (fis != null) fis.close(); } catch (IOException ioex2) {}
            throw ioex;
        }
    }

    /**
     * The reader takes over the stream, and close closes it.
     */
    public TrcFileReader(InputStream is) throws IOException {
        open(is);
    }

    /**
     * Can be called more than once. The null fields make later calls do nothing and make getPage
     * and getFileHeader throw.
     */
    public void close() {
        try { if (dis != null) dis.close(); } catch (IOException ioex) {}
        try { if (bis != null) bis.close(); } catch (IOException ioex) {}
        bis = null;
        dis = null;
    }

    public TrcFileHeader getFileHeader() throws IOException {
        if (dis == null) {
            throw new IOException("Can not read header - no stream to read from");
        }
        return fileHeader;
    }

    public TrcFilePage getPage() throws IOException {
        if (dis == null) {
            throw new IOException("Can not read page - no stream to read from");
        }
        TrcFilePage page = null;
        // Version 3 parses a fresh page on each call; at end of data, the mark scan in
        // TrcFilePage.read throws EOFException.
        if (fileHeader.getVersion() == TrcFileConstants.TRC_V3) {
            page = new TrcFilePage();
            page.read(dis);
        }
        else if (fileHeader.getVersion() == TrcFileConstants.TRC_V2) {
            page = v2PageFactory.getPage();
        }
        else {
            throw new IOException("Can not read page - unsupported TRC file version");
        }

        return page;
    }
}
