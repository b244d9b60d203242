package com.talnetix.tech.util;

/**
 * Fixed size first-in first-out byte buffer. When more bytes are put than it can hold, the
 * oldest bytes are overwritten.
 */
public class CircularByteArray
{
    private byte[] buffer;
    private int head;   // index of the oldest byte
    private int size;   // number of bytes held


    public CircularByteArray(int capacity)
    {
        buffer = new byte[capacity];
        head = 0;
        size = 0;
    }


    public synchronized void put(byte[] bytes, int offset, int length)
    {
        for (int i = 0; i < length; i++)
        {
            buffer[(head + size) % buffer.length] = bytes[offset + i];
            if (size < buffer.length)
            {
                size++;
            }
            else
            {
                head = (head + 1) % buffer.length;
            }
        }
    }


    /**
     * Removes and returns the oldest byte.
     * @throws ArrayIndexOutOfBoundsException if the buffer is empty
     */
    public synchronized byte get()
    {
        if (size == 0)
        {
            throw new ArrayIndexOutOfBoundsException("CircularByteArray is empty");
        }
        byte b = buffer[head];
        head = (head + 1) % buffer.length;
        size--;
        return b;
    }


    /** @return the number of bytes held */
    public synchronized int getSize()
    {
        return size;
    }
}
