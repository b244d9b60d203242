/*
 * Runs IpcMessageDispatcher tasks on a scheduled executor, either a one-thread pool built here or
 * one the caller supplies. Each schedule method passes the dispatcher straight to that executor,
 * so one-shot, fixed-delay and fixed-rate polling all share its threads, and shutdown stops every
 * one of them.
 */
package com.dorlatro.ipc;

import com.dorlatro.util.NamedThreadFactory;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class IpcMessageReceiverTimer 
{
    private ScheduledThreadPoolExecutor executor;
    
    public IpcMessageReceiverTimer ()
    {
        executor = new  ScheduledThreadPoolExecutor( 1, new NamedThreadFactory( "ipc", "timer" ));
        // Delayed and periodic tasks already queued are dropped once the executor shuts down
        // instead of running again.
        executor.setExecuteExistingDelayedTasksAfterShutdownPolicy( false );
        executor.setContinueExistingPeriodicTasksAfterShutdownPolicy( false );
    }
    
    public IpcMessageReceiverTimer ( ScheduledThreadPoolExecutor ipcTimer )
    {
        if ( ipcTimer == null ) {
            throw new IllegalArgumentException( "No executor" );
        }
        executor = ipcTimer;
    }
    
    public void shutdown ()
    {
        // shutdownNow interrupts running dispatchers and discards queued ones; the loop below then
        // waits in five-second steps, and an interrupt ends the wait by counting as terminated.
        executor.shutdownNow();
        boolean isTerminated = false;
        do {
            try {
                isTerminated = executor.awaitTermination( 5, TimeUnit.SECONDS );
            } catch ( InterruptedException e ) {
                isTerminated = true;
            }
        } while ( ! isTerminated );
    }
    
    public ScheduledFuture<?> schedule ( 
        IpcMessageDispatcher dispatcher,
        long initialDelay,
        TimeUnit unit 
    )
    {
        return executor.schedule( dispatcher, initialDelay, unit );
    }

    public ScheduledFuture<?> scheduleWithFixedDelay ( 
        IpcMessageDispatcher dispatcher, 
        long initialDelay, 
        long fixedDelay, 
        TimeUnit unit
    )
    {
        return executor.scheduleWithFixedDelay( dispatcher, initialDelay, fixedDelay, unit );
    }

    public ScheduledFuture<?> scheduleAtFixedRate ( 
        IpcMessageDispatcher dispatcher, 
        long initialDelay, 
        long taskPeriod, 
        TimeUnit unit
    )
    {
        return executor.scheduleAtFixedRate( dispatcher, initialDelay, taskPeriod, unit );
    }
}
