package com.dorlatro.protocol.hdap.hstrp;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class HstrpHeartbeatTimer {

  // =============================================
  // static attributes
  private static HstrpHeartbeatTimer instance = new HstrpHeartbeatTimer();
  public static HstrpHeartbeatTimer getInstance() {
    return instance;
  }
  
  // =============================================
  // attributes
  private ScheduledExecutorService executorService; 
  private ScheduledFuture<?> actionHandle;
  
  private List<HstrpHeartbeatTimerListener> listenerList = new CopyOnWriteArrayList<HstrpHeartbeatTimerListener>();
  private Object requestLock = new Object();

  // =============================================
  // construction (private, singleton instance)
  private HstrpHeartbeatTimer() {
    
    Runnable timerTickAction = new Runnable() {
      public void run() {
        // This loop runs on the executor thread without requestLock; the list is copy-on-write,
        // so adding or removing a listener during a tick does not disturb the iteration or the
        // fixed-rate schedule.
        for(HstrpHeartbeatTimerListener l : listenerList) {
          try
          {
            // Each listener's exception is swallowed, so one failing listener neither stops the
            // others nor cancels the schedule.
            l.hstrpHeartbeatTick();
          }
          catch (Throwable e) 
          {
            // swallow 
          }          
        }
      }
    };
    
    // A daemon thread, so the timer of this never-released singleton does not keep the JVM alive.
    executorService  = Executors.newScheduledThreadPool(1, new ThreadFactory() {
      public Thread newThread(Runnable r) {
        Thread t = Executors.defaultThreadFactory().newThread(r);
        t.setDaemon(true);
        return t;
      }
    });
    // The first tick happens immediately, then every 6000 ms on one thread, so the ticks never
    // overlap.
    actionHandle = executorService.scheduleAtFixedRate(timerTickAction, 0, HstrpConstants.T_HEARTBEAT, TimeUnit.MILLISECONDS);
    
  }
  
  // =============================================
  // destruction
  protected void finalize() throws Throwable {
    try
    {
      // cancel action schedule and wait for any pending action to complete
      actionHandle.cancel(false);
      executorService.shutdownNow();
      try
      {
        executorService.awaitTermination((HstrpConstants.T_HEARTBEAT*2), TimeUnit.MILLISECONDS);
      }
      catch (InterruptedException e)
      {
        // ignore
      }
    }
    finally
    {
      super.finalize();
    }
  }
  
  // =============================================
  // public methods
  public void addListener(HstrpHeartbeatTimerListener l) {
    synchronized (requestLock)
    {
      // Duplicates are ignored, so each listener gets one tick per beat.
      if(!listenerList.contains(l))
        listenerList.add(l);
    }
  }
  
  public void removeListener(HstrpHeartbeatTimerListener l) {
    synchronized (requestLock)
    {
      listenerList.remove(l);
    }
  }
  
}
