/*
 * Blocks the calling thread for the given milliseconds by scheduling a worker on its own
 * SafeTimer; the worker clears delayFlag and notifies. Because the wait loops on the flag,
 * spurious wakeups and interrupts never end the delay early.
 */
package com.talnetix.tech.timer;

public class SafeDelay {
    private Object delayLock = new Object();
    private boolean delayFlag = false;
    private SafeTimerTask delayWorker;
    private SafeTimer delayTimer;
        
    public SafeDelay(String name) {
        delayWorker = new SafeTimerTask("Safe Delay Wroker - " + name) {
            public void run() {
                synchronized (delayLock) {
                    delayFlag = false;
                    delayLock.notifyAll();
                }
    
            }
        };
        delayTimer = new SafeTimer(false, "Safe Delay Timer");
    }
    
    public void delayFor(long ms) {
        synchronized (delayLock) {
            delayFlag = true;
            delayTimer.schedule(delayWorker, ms);
            
            while(delayFlag) {
                try {
                    delayLock.wait();
                } catch (InterruptedException e) {
                    // This can properly ignored.
                }
                
            }
            
            // SafeTimer.cancel also deregisters the timer from SafeTimerMgr.
            delayTimer.cancel();
        }
    }
}
