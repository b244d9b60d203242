/*
 * Sounds one system beep per request on a single daemon background thread: beep() calls notifyAll
 * on a shared lock, and the thread parked in wait() on that lock beeps once each time it wakes,
 * then waits again.
 */
package com.talnetix.tech.util;

import java.awt.Toolkit;

public class Beep extends Thread
{

    public static void beep()

    {
        sInstance.doBeep();

    }

    public Beep()
    {
        super("Beep");

        setDaemon(true);
        start();

    }

    private void doBeep()
    {
        synchronized (lock)
        {
            lock.notifyAll();
        }
    }

    public void run()
    {
        while (true)
        {
            try
            {
                synchronized(lock)
                {
                    // wait() releases the lock while parked, so doBeep can take it to notify.
                    lock.wait();
                    Toolkit.getDefaultToolkit().beep();
                }

            }
            catch (InterruptedException e)
            {
            }

        }



    }


    public static void main(String[] args)
    {
        beep();
    }

    private String lock = "lock";
    private static Beep sInstance = new Beep();

}
