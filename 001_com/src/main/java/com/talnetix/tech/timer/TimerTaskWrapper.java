/*
 * Adapts a SafeTimerTask to the package's TimerTask. GUI tasks are queued to the Swing event
 * dispatch thread and others run on the calling timer thread; exceptions are logged, not passed
 * on.
 */
package com.talnetix.tech.timer;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimerTaskWrapper extends TimerTask {
    private static Logger logger = LoggerFactory.getLogger("com.talnetix.tech.timer");

    public TimerTaskWrapper(String name, SafeTimerTask task) {
        super(name);
        this.task = task;
    }
        
    public void run() {
        try {
            if (task.isGUITask()) {
                SwingUtilities.invokeLater(task);
            } else {
                task.run();
            }
        } catch (Exception e) {
            logger.error("Unexpected exception", e);
        }
    }
    
    private SafeTimerTask task;
}
