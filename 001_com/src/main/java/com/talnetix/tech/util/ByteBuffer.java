package com.talnetix.tech.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/** Class used to read voice packet headers and call TRC files */
public class ByteBuffer
{


    /** Create buffer using input capacity */
    public ByteBuffer(int capacity)
    {
        this.capacity = capacity;
        // The capacity is fixed. Each read() sets bufferPosition back to the start of the new
        // record, so the getters begin again from offset 0.
        buffer = new byte[capacity];
        bufferPosition = 0;
    }


    /** Read from the given random access file.  The file should be open.
    This will work with any object of the RandomAccessFile class. This is used
    for reading Packets from a RAW file
    @param file random access file to read from
    @return number of characters read (an IOException is thrown if this != capacity)
    */
    public int read(RandomAccessFile file) throws IOException
    {
        int chrsRead = file.read(buffer);
        // A short read, including -1 at end of file, raises IOException instead of leaving a
        // partial record.
        if (chrsRead != capacity)
        {
            throw new IOException("ByteBuffer only read " + chrsRead + "bytes");
        }
        bufferPosition = 0;
        return chrsRead;
    }

    /** Read from the given input stream.  The stream should be open.
     @param is input stream to read from
     @return number of characters read, or -1 at the end of the stream
     */
    public int read(InputStream is) throws IOException
    {
        // This may fill less than the whole buffer. The returned count is passed back unchecked.
        int chrsRead = is.read(buffer);
        bufferPosition = 0;
        return chrsRead;
    }


    /** Get a short, and set the buffer pointer to point to the next item.
        This assumes the short is stored with the little end 1st.  */
    public short getShort()
    {
        // Little end first: bytes 0x34,0x12 give 0x1234. The casts make values above 0x7FFF
        // negative, so 0xFF,0xFF gives -1.
        short val = (short) ((((buffer[bufferPosition+1] & 0x00ff)) << 8) |
                (((buffer[bufferPosition]) & 0x00ff) ));
        bufferPosition += 2;
        return val;
    }



    /** When you take an unsigned short and convert to a java short, which is signed,
    you can get a negative number.  Returning the value as an int fixes that. This function is a getShort that
    should always return positive results.
    */
    public int getUShort()
    {
        // These are the same bytes as getShort but kept as an int, so 0xFF,0xFF gives 65535.
        int val = ((((buffer[bufferPosition+1] & 0x00ff)) << 8) |
                (((buffer[bufferPosition]) & 0x00ff) ));
        bufferPosition += 2;
        return val;
    }


    /** Get an int, and set the buffer pointer to point to the next item.
    This assumes the int is stored with the little end 1st.
    Start with the most significant byte
    */
    public int getInt()
    {
        // The top byte needs no mask, because shifting by 24 drops its sign-extended bits. Bytes
        // 0x78,0x56,0x34,0x12 give 0x12345678.
        int val = (buffer[bufferPosition+3] << 24) |
                  ((buffer[bufferPosition+2] & 0x00ff) << 16) |
                  ((buffer[bufferPosition+1] & 0x00ff) << 8) |
                  (buffer[bufferPosition] & 0x00ff);
        bufferPosition += 4;

        return val;
    }

     /** Get a uint, and set the buffer pointer to point to the next item.
    This assumes the uint is stored with the little end 1st.
     return value should not be negative
    Start with the most significant byte
    */
    public long getUInt()
    {
        // The 0x00ffL mask widens the top byte to a long, so 0xFF,0xFF,0xFF,0xFF gives 4294967295
        // rather than -1.
        long val = ((buffer[bufferPosition+3] & 0x00ffL) << 24) |
                  ((buffer[bufferPosition+2] & 0x00ff) << 16) |
                  ((buffer[bufferPosition+1] & 0x00ff) << 8) |
                  (buffer[bufferPosition] & 0x00ff);
        bufferPosition += 4;
        return val;
    }


    /** Get a byte.  In java, there is no
     unsigned byte type, and the "byte" type is actually
     "signed".
    */
    public byte get()
    {
        return buffer[bufferPosition++];
    }

    /** Some times byte has a sign that causes values > 127 to come back as a negative
    number.  getUByte returns the correct value (0 to 255) as a something other than a byte.
    */
    public short getUByte()
    {
        byte val = buffer[bufferPosition++];
        // For example, byte -1 becomes 255, while 0 to 127 are unchanged.
        return (short) (val < 0 ? 256 + val : val);

    }

    /** Copy byte values from the buffer into the input array.
    bufferPosition is advanced past the copied bytes.
    */
    public void get(byte[] bytes)
    {
        // Advances by bytes.length. Running past capacity throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < bytes.length; i++)
        {
            bytes[i] = buffer[bufferPosition++];
        }
    }



    private int bufferPosition = 0;
    private int capacity;
    private byte[] buffer;
}
