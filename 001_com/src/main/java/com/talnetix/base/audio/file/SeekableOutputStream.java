/*
 * An OutputStream whose writes go to a RandomAccessFile opened read-write, adding seek, length and
 * file pointer so a caller can move back and rewrite bytes already written. The no-argument
 * constructor opens no file.
 */
package com.talnetix.base.audio.file;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class SeekableOutputStream  extends OutputStream
{
	RandomAccessFile os = null;
	final String mode ="rw";
	
	public SeekableOutputStream()
	{
	}
	
	public SeekableOutputStream(String filename) throws FileNotFoundException
	{
		// Mode "rw" creates the file if it is missing; FileNotFoundException is thrown when it
		// cannot be opened.
		os = new RandomAccessFile(filename,mode);
	}
	
	/**
		 * @see java.io.OutputStream#close()
		 */
	public void close() throws IOException
	{
		os.close();
	}

	/**
	 * @see java.io.OutputStream#write(byte[])
	 */
	public void write(byte[] b) throws IOException
	{
		os.write(b);
	}

	/**
		 * @see java.io.OutputStream#write(byte[], int, int)
		 */
	public void write(byte[] b, int off, int len) throws IOException
	{
		os.write(b, off, len);
	}

	/**
		 * @see java.io.OutputStream#write(int)
		 */
	public void write(int b) throws IOException
	{
		os.write(b);
	}
	
	/**
	 * Seeking past the end is allowed; the file grows when the next write lands there.
	 */
	public void seek(long pos) throws IOException
	{
		os.seek(pos);
	}
	
	public long length() throws IOException
	{
		return os.length();
	}

	public long getFilePointer() throws IOException
	{
		return os.getFilePointer();
	}
}
