/*
 * Reads bytes one at a time or in blocks through a BufferedInputStream. A BufferedInputStream
 * passed in is used as it is; any other stream gets a 16 KiB buffer. After close, both get methods
 * throw IOException.
 */
package com.dorlatro.file.alaw;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AlawFileReader {
	private BufferedInputStream bis = null;
	
	private void open(InputStream is)
			throws IOException {
		if (is instanceof BufferedInputStream)
			bis = (BufferedInputStream) is;
		else
			bis = new BufferedInputStream(is, 16*1024);
	}
	
	private AlawFileReader() {
	}
	
	public AlawFileReader(File file)
			throws IOException {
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
	
	public AlawFileReader(InputStream is)
			throws IOException {
		this();
		open(is);
	}
	
	/**
	 * Close errors are swallowed, so this declares no checked exception, and the field is cleared
	 * either way.
	 */
	public void close() {
		try {
			if (bis != null)
				bis.close();
		}
		catch (IOException ioe) {
		}
		
		bis = null;
	}
	
	/**
	 * Returns 0 to 255 for a byte and -1 once the stream is exhausted.
	 */
	public int get()
			throws IOException {
		if (bis == null)
			throw new IOException("Can not read samples - no stream to read from");
		
		int sample = bis.read();
		return (sample < 0 ? -1 : (sample & 0x0ff));
	}
	
	/**
	 * Returns how many bytes were stored from buffer[offset] on, or -1 at end of stream.
	 */
	public int get(byte[] buffer, int offset, int length)
		throws IOException {
		if (bis == null)
			throw new IOException("Can not read samples - no stream to read from");
	
		return (bis.read(buffer, offset, length));
	}
}
