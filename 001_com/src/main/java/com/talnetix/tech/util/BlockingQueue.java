package com.talnetix.tech.util;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * Fixed capacity first-in first-out queue shared by producers and a worker thread: put waits
 * while the queue is full and get waits while it is empty.
 */
public class BlockingQueue extends ArrayBlockingQueue
{
    public BlockingQueue(int capacity)
    {
        super(capacity);
    }


    /** Takes the oldest element, waiting until there is one. */
    public Object get() throws InterruptedException
    {
        return take();
    }
}
