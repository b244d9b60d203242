package com.talnetix.tech.util;

import java.awt.Toolkit;

/** Just beeps until you turn it off.
 You can keep track of multiple clients who want you to beep.
 As long as somebody's still on, we keep beeping
 Every 3 seconds, we beep.

 */
public class AnnoyingBeep extends Thread
{

    /**
     * Number of callers that asked for beeping. It never goes below zero.
     */
    private int beepClients = 0;

    private static AnnoyingBeep sInstance = new AnnoyingBeep();

    public static AnnoyingBeep getInstance()
    {
        return sInstance;
    }

    private AnnoyingBeep()
    {
        super("Beep");

        // As a daemon, this endless loop does not keep the JVM alive. The thread starts at class
        // load, when sInstance is built.
        setDaemon(true);
        start();

    }

    public boolean isBeeping()
    {
        return beepClients>0;
    }

    public void turnOnBeeping()
    {
        beepClients++;
    }
    public void turnOffBeeping()
    {
        if (beepClients>0)
        {
            beepClients--;
        }
    }


    public void run()
    {
        while (true)
        {
            // While on, each cycle gives two beeps 200 ms apart and then waits 3 s, so a change is
            // noticed within about 3 s.
            if (beepClients>0)
            {
                Toolkit.getDefaultToolkit().beep();
                try
                {
                    sleep(200);
                }
                catch (InterruptedException e)
                {

                }
                Toolkit.getDefaultToolkit().beep();

            }
            try
            {
                sleep(3000);
            }
            catch (InterruptedException e)
            {

            }


        }



    }


    public static void main(String[] args)
    {
        getInstance().turnOnBeeping();
        try
        {
            // Keeps main alive for 30 s. The daemon beeper stops when main returns.
            sleep(30000);
        }
        catch (InterruptedException e)
        {
        }
    }

}
