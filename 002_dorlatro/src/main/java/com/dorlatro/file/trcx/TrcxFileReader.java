package com.dorlatro.file.trcx;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Read TRCX file from input stream.
 * 
 * @see TrcxFileConstants
 * @see TrcxFileHeader
 * @see TrcxFilePacket
 */
public class TrcxFileReader {
	
	private TrcxFileHeader fileHeader;
	private BufferedInputStream bis;
	private DataInputStream dis;

	/**
	 * Reuses a caller's BufferedInputStream, otherwise wraps the input in a 16384-byte buffer.
	 */
	private void open(InputStream is) throws IOException {
		try {
			if (is instanceof BufferedInputStream) {
				this.bis = (BufferedInputStream)is;
			} else {
				this.bis = new BufferedInputStream(is, 16384);
			}
			this.dis = new DataInputStream(bis);
			// Junk before the header is tolerated and leaves the stream open just past the header.
			// Any other failure closes the streams, including the caller's.
			this.fileHeader.read(dis);
		} catch (TrcxSkipException tfe) {
			// junk before the file mark was skipped - the header was still read
			return;
		} catch (IOException ioe) {
			close();
			throw ioe;
		}
	}
	
	private TrcxFileReader() {
		this.fileHeader = new TrcxFileHeader(); // filled by open
		this.bis = null;
		this.dis = null;
	}

	public TrcxFileReader(File file) throws IOException {
		this();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			open(fis);
		} catch (IOException ioe) {
			try {
				if (fis != null) fis.close();
			} catch (IOException ignore) {}
			throw ioe;
		}
	}
	
	public TrcxFileReader(InputStream is) throws IOException {
		this();
		open(is);
	}

	/**
	 * Closing dis also closes bis and the underlying stream. Nulling both lets close be called
	 * again.
	 */
	public void close() {
		try {
			if (this.dis != null) {
				this.dis.close();
			}
		} catch (IOException notThrown) {}
		try {
			if (this.bis != null) {
				this.bis.close();
			}
		} catch (IOException notThrown) {}
		this.bis = null;
		this.dis = null;
	}
	
	/**
	 * Fails after close even though the header is still held.
	 */
	public TrcxFileHeader getFileHeader() throws IOException {
		if (this.dis == null) throw new IOException("Can not read header - no stream to read from");
		return this.fileHeader;		
	}

	/**
	 * Get packet from file.
	 * @return next packet
	 * @throws IOException file error
	 */
	public TrcxFilePacket getPacket() throws IOException {
		if (this.dis == null) throw new IOException("Can not read packet - no stream to read from");
		// Skipped junk is ignored here, so callers never get TrcxSkipException from this method.
		TrcxFilePacket packet = new TrcxFilePacket();
		try {
			packet.read(dis);
		} catch (TrcxSkipException tse) {
			// junk data before the packet was skipped - the packet itself was read
		}
		return packet;
	}
	
	/**
	 * Discards packets of other streams until one matches or getPacket throws, such as
	 * EOFException when no match remains.
	 */
	public TrcxFilePacket getPacket(int streamNumber) throws IOException {
		TrcxFilePacket packet = null;
		do {
			packet = getPacket();
			if (packet.getStreamNumber() == streamNumber)
				break;
		} while (true);
		return packet;
	}
}
