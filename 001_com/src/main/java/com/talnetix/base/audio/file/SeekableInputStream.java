package com.talnetix.base.audio.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * InputStream over a RandomAccessFile that also allows seeking and reading the file length and
 * position.
 */
public class SeekableInputStream extends InputStream {
    RandomAccessFile os = null;
    final String mode = "r";

    private SeekableInputStream()
    {
    }

    public SeekableInputStream(String filename) throws IOException
    {
        os = new RandomAccessFile(filename, mode);
    }

    /**
     * Wraps a file opened elsewhere. close() closes that file too.
     */
    public SeekableInputStream(RandomAccessFile os)
    {
        this.os = os;
    }

	public int read()
		throws IOException
	{
		return os.read();
	}

	/*
	*  Reads some number of bytes from the input stream and stores them into the 
	*  buffer array b. The number of bytes actually read  is returned 
	*  as an integer.
	*/
	public int read(byte[] b)
		throws IOException
	{
		return os.read(b);
	}

	/*
	*  Reads up to len bytes of data from the input stream into an array of bytes.
	*  An attempt is made to read as many as len bytes, but a smaller number 
	*  may be read. The number of bytes actually read is returned as an integer.
	*/
	public int read(byte[] b, int off, int len)
		throws IOException
	{
		return os.read(b, off, len);
	}

	/*
		*  Skips over and discards n bytes of data from this input stream. 
		*  The skip  method may, for a variety of reasons, end up skipping over
		*  some smaller number of bytes, possibly 0.
		*/
	public long skip(long n)
		throws IOException
	{
		// The skip distance is narrowed to int, so values above Integer.MAX_VALUE wrap around.
		return os.skipBytes((int) n);
	}

	public long getLength()
		throws IOException
	{
		return os.length();
	}

	public long tell()
		throws IOException
	{
		return os.getFilePointer();
	}

	/*
	*   Returns 0 at end of file, 1 otherwise.
	*/
	public int available()
		throws IOException
	{
		// Returns 1 instead of the real byte count. Callers can only use it to test for end of
		// file.
		return os.length() == os.getFilePointer() ? 0 : 1;
	}

	/*
	*   Closes this input stream and releases any system resources associated 
	*   with the stream.
	*/
	public void close()
		throws IOException
	{
		os.close();
	}

	/*
	*   Marks are not supported; does nothing.
	*/
	public synchronized void mark(int readlimit)
	{
	}

	/*
	*    Marks are not supported; does nothing.
	*/
	public synchronized void reset()
		throws IOException
	{
	}

	/*
	*   This stream does not support the mark and reset methods.
	*/
	public boolean markSupported()
	{
		return false;
	}

	public void seek(long position) throws IOException
	{
		os.seek(position);
	}
}
