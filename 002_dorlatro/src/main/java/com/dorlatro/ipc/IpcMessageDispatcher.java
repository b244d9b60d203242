package com.dorlatro.ipc;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * IPC message dispatcher.
 * 
 */
public class IpcMessageDispatcher
    implements
        Runnable
{
    private static Logger logger = LoggerFactory.getLogger( IpcMessageDispatcher.class );
    private IpcMessageReceiver msgReceiver;
    private IpcMessageListener msgListener;
    private long pollTimeout;
    
    /**
     * Create an IPC message dispatcher.
     * 
     * @param ipcMessageReceiver the IPC message receiver
     * @param ipcMessageListener the IPC message listener for messages
     *      received by the receiver
     * @param messagePollTimeout the time to wait for messages to arrive
     *      on the receiver before returning
     * @param pollTimeoutUnit the unit of time for the message poll
     *      timeout
     */
    public IpcMessageDispatcher (
        IpcMessageReceiver ipcMessageReceiver,
        IpcMessageListener ipcMessageListener,
        long messagePollTimeout,
        TimeUnit pollTimeoutUnit
    )
    {
        msgReceiver = ipcMessageReceiver;
        msgListener = ipcMessageListener;
        // The timeout is held in milliseconds whatever unit is given; for example, 2 SECONDS
        // becomes 2000.
        pollTimeout = pollTimeoutUnit.toMillis( messagePollTimeout );
    }
    
    @Override
    public void run ()
    {
        // Everything is caught so a scheduled periodic run is never cancelled by an exception. The
        // executor stops repeating a task whose run throws.
        try {
            List<IpcMessage> msgList = msgReceiver.poll( pollTimeout );
            if ( msgList != null && msgList.size() > 0 ) {
                for ( IpcMessage ipcMsg : msgList ) {
                    // A failure in one message is logged and the rest of the polled batch is still
                    // delivered.
                    try {
                        msgListener.processIpcMessage( ipcMsg );
                    } catch ( Throwable t ) {
                        logger.error( "Unexpected", t );
                    }
                }
            }
        } catch ( Throwable t ) {
            logger.error( "Unexpected", t );
        }
    }
}
