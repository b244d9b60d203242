/*
 * Shows a progress bar that a java.util.Timer advances every delay milliseconds, with the first
 * tick at once. When the bar reaches 100 the timer is cancelled and the dialog hides and disposes
 * itself.
 */
package com.talnetix.app.remoteui.common.dlg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Modal dialog showing a progress bar that advances on a timer and
 * closes itself once it reaches 100%.
 */
public class WaitDlg extends TalnetixDlg
{
    private Timer timer;
    private JProgressBar progress;
    /**
     * The counter is static, so every WaitDlg shares one counter, and startProgressBar resets it
     * to 0 for each new dialog.
     */
    private static int value = 0;
    
    public WaitDlg(int delay)
    {
    	startProgressBar();
    	timer=new Timer();
        timer.schedule(new RemindTask(), 0, 1*delay); 
    }
    
    private void startProgressBar() 
    {
    	value = 0;
        JPanel p=new JPanel();
        progress=new JProgressBar(0,100);
        p.setLayout(new BorderLayout());
        p.add(progress,BorderLayout.NORTH);
        p.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        progress.setForeground(new Color(255,128,0));
        progress.setStringPainted(true);
        setSize(280,70);
        setResizable(true);
        setContentPane(p);
        setModal(true);
    }
    
    private void endProgressBar()
    {
    	setVisible(false);
    	dispose();
    }
    
    class RemindTask extends TimerTask 
    {
        public void run() 
        {
        	progress.setValue(value);
            // Because value is an int, the compound assignment truncates. Adding 0.5, on about 30%
            // of ticks, leaves value unchanged, and adding 2 moves it on, so it runs 0, 2, 4 and
            // so on and lands exactly on 100.
            value += Math.random()>0.7 ? 0.5 : 2;
            // The bar is set before value grows, so it reads 100 one tick after value reaches 100,
            // and this check sees it on that tick.
            if (progress.getValue()==100)
            {
                timer.cancel();
                endProgressBar();
            }
        }
    }
}
