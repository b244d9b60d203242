/*
 * Writes audio bytes as a TRC file. Opening writes the header and then a page with a stream start
 * packet. Each write call becomes one page holding a single audio packet built with the current
 * time, and close appends a page with a stream end packet before flushing and closing. Output goes
 * through a 16K BufferedOutputStream wrapped by a DataOutputStream. A null dos marks the stream
 * closed, after which write and flush throw.
 */
package com.dorlatro.sampled.spi;

import com.dorlatro.file.trc.TrcFileConstants;
import com.dorlatro.file.trc.TrcFileHeader;
import com.dorlatro.file.trc.TrcFilePacket;
import com.dorlatro.file.trc.TrcFilePage;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;

public class TrcAudioFileOutputStream extends OutputStream {

	private BufferedOutputStream bos;
	private DataOutputStream dos;
	private TrcFileHeader fileHeader;
	private TrcFilePage currentPage;
	
	/**
	 * Each call builds and writes a whole page at once, so page boundaries follow the caller's
	 * write sizes; write(int) writes a page for a single byte. A fresh page is then started for
	 * the next call.
	 */
	private void writeData(byte[] data) throws IOException {
		TrcFilePacket packet;
		packet = new TrcFilePacket(data, data.length, 0, new Date().getTime(), TrcFileConstants.AUDIO_PACKET);
		this.currentPage.addPacket(packet);
		this.currentPage.write(this.dos);
		this.currentPage = new TrcFilePage();
	}
	
	private void open(OutputStream os) throws IOException {
		try {
			this.bos = new BufferedOutputStream(os, 16384); // 16K BUFFER
			this.dos = new DataOutputStream(this.bos);
			this.fileHeader.write(this.dos);
			// ADD AUDIO START PACKET TO THE CURRENT PAGE
			TrcFilePacket packet;
			packet = new TrcFilePacket(0, new Date().getTime(), TrcFileConstants.STREAM_START_PACKET);
			this.currentPage.addPacket(packet);
			this.currentPage.write(this.dos);
			this.currentPage = new TrcFilePage();
		} catch(IOException e) {
			// If the wrappers were already created, close writes the end page and closes them
			// before the error is rethrown; while dos is still null it returns at once.
			this.close();
			throw e;
		}
	}
	
	public TrcAudioFileOutputStream(File file, TrcFileHeader fileHeader) throws IOException {
		this.fileHeader = fileHeader;
		this.currentPage = new TrcFilePage();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			this.open(fos);
		} catch(IOException e) {
			// Closing fos here also covers a failure before the wrapping streams exist.
			try { if (fos != null) fos.close(); } catch (IOException f) { }
			throw e;
		}
	}
	
	public TrcAudioFileOutputStream(OutputStream os, TrcFileHeader fileHeader) throws IOException {
		this.fileHeader = fileHeader;
		this.currentPage = new TrcFilePage();
		this.open(os);
	}
	
	@Override
	public void close() throws IOException {
		// A null dos means the stream is closed, so a repeated close does nothing.
		if (this.dos == null) return; // STREAM IS ALREADY CLOSED
		// ADD AUDIO END PACKET TO THE CURRENT PAGE
		TrcFilePacket packet;
		packet = new TrcFilePacket(0, new Date().getTime(), TrcFileConstants.STREAM_END_PACKET);
		this.currentPage.addPacket(packet);
		this.currentPage.write(this.dos);
		// A flush or close failure is held back until bos has also been closed and both fields
		// nulled, so the stream counts as closed even when it is rethrown.
		IOException failure = null;
		try { if (this.dos != null) {this.dos.flush(); this.dos.close();}} catch(IOException e) { failure = e; }
		try { if (this.bos != null) {this.bos.close();}} catch(IOException e) { }
		this.bos = null;
		this.dos = null;
		if (failure != null) throw failure;
	}
	
	@Override
	public void flush() throws IOException {
		if (this.dos == null) throw new IOException("Can not flush data - no stream to write to");
		this.dos.flush();
	}

	@Override
	public void write(int b) throws IOException {
		if (this.dos == null) throw new IOException("Can not write data - no stream to write to");
		byte[] data = new byte[1];
		data[0] = (byte) (b & 0xFF);
		this.writeData(data);
	}

    @Override
    public void write(byte[] b) throws IOException {
    	if (this.dos == null) throw new IOException("Can not write data - no stream to write to");
		this.writeData(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
    	if (this.dos == null) throw new IOException("Can not write data - no stream to write to");
    	// Only the requested range is copied, because writeData stores the whole array it is given
    	// as one packet.
    	byte[] data = Arrays.copyOfRange(b, off, off + len);
		this.writeData(data);
    }
}
