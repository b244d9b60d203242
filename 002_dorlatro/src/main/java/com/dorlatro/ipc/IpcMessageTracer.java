package com.dorlatro.ipc;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An IPC message tracer.
 * 
 */
public class IpcMessageTracer
{
    private static Logger logger = LoggerFactory.getLogger( IpcMessageTracer.class );

    /**
     * Frames the message's toString between scissor markers so a multi-line body is easy to pick
     * out in the log.
     */
    private void trace ( IpcMessage ipcMsg, String traceHeader )
    {
        StringBuilder sb = new StringBuilder();
        sb.append( traceHeader + "\n" );
        sb.append( "-- 8< --\n");
        sb.append( ipcMsg.toString() + "\n");
        sb.append( "-- >8 --" );
        
        logger.info( sb.toString() );
    }
    
    private boolean ipcTrace;
    private Object requestLock;
    
    public IpcMessageTracer ( boolean markMessages )
    {
        ipcTrace = markMessages;
        requestLock = new Object();
    }
    
    /**
     * Enable or disable IPC message tracing.
     * 
     * @param ipcTrace true to enable IPC message tracing; false to disable
     *      IPC message tracing
     */
    public void setIpcTrace ( boolean ipcTrace )
    {
        // The lock makes a flag change visible to threads that trace afterwards.
        synchronized ( requestLock ) {
            this.ipcTrace = ipcTrace;
        }
    }
    
    /**
     * Trace an IPC message, without any routing tag.
     * 
     * @param ipcMsg the IPC message
     */
    public void traceMessage ( IpcMessage ipcMsg )
    {
        synchronized ( requestLock ) {
            if ( ! ipcTrace ) {
                // IPC TRACE NOT ENABLED
                return;
            }
        
            String traceHeader = "IPC message trace";
            trace( ipcMsg, traceHeader );
        }
    }
    
    /**
     * Trace an IPC message.
     * 
     * @param ipcMsg the IPC message
     * @param routingTag a tag naming the route of the message; if null,
     *      then the call is the same as the no-routing-tag version
     */
    public void traceMessage ( IpcMessage ipcMsg, String routingTag )
    {
        synchronized ( requestLock ) {
            if ( ! ipcTrace ) {
                // IPC TRACE NOT ENABLED
                return;
            }
        
            // A null tag falls back to the untagged header. The lock is reentrant, so the nested
            // call does not deadlock.
            if ( routingTag == null ) {
                // NO ROUTING TAG, SKIP / USE DEFAULT
                traceMessage( ipcMsg );
                return;
            }
            
            String traceHeader = "IPC message trace [" + routingTag + "]";
            trace( ipcMsg, traceHeader );
        }
    }
    
    /**
     * Trace a resent IPC message, without any routing tag.
     * 
     * @param ipcMsg the resent IPC message
     */
    public void traceResentMessage ( IpcMessage ipcMsg )
    {
        synchronized ( requestLock ) {
            if ( ! ipcTrace ) {
                // IPC TRACE NOT ENABLED
                return;
            }
        
            String traceHeader = "[RESEND] IPC message trace";
            trace( ipcMsg, traceHeader );
        }
    }
    
    /**
     * Trace a resent IPC message.
     * 
     * @param ipcMsg the resent IPC message
     * @param routingTag a tag naming the route of the message; if null,
     *      then the call is the same as the no-routing-tag version
     */
    public void traceResentMessage ( IpcMessage ipcMsg, String routingTag )
    {
        synchronized ( requestLock ) {
            if ( ! ipcTrace ) {
                // IPC TRACE NOT ENABLED
                return;
            }
        
            // Same null-tag fallback as traceMessage; the header carries the RESEND marker.
            if ( routingTag == null ) {
                // NO ROUTING TAG, SKIP / USE DEFAULT
                traceResentMessage( ipcMsg );
                return;
            }
            
            String traceHeader = "[RESEND] IPC message trace [" + routingTag + "]";
            trace( ipcMsg, traceHeader );
        }
    }
    
    /**
     * Trace a queued IPC message, without any routing tag.
     * 
     * @param ipcMsg the queued IPC message
     */
    public void traceQueuedMessage ( IpcMessage ipcMsg )
    {
        synchronized ( requestLock ) {
            if ( ! ipcTrace ) {
                // IPC TRACE NOT ENABLED
                return;
            }
        
            String traceHeader = "[QUEUED] IPC message trace";
            trace( ipcMsg, traceHeader );
        }
    }
    
    /**
     * Trace a queued IPC message.
     * 
     * @param ipcMsg the queued IPC message
     * @param routingTag a tag naming the route of the message; if null,
     *      then the call is the same as the no-routing-tag version
     */
    public void traceQueuedMessage ( IpcMessage ipcMsg, String routingTag )
    {
        synchronized ( requestLock ) {
            if ( ! ipcTrace ) {
                // IPC TRACE NOT ENABLED
                return;
            }
        
            // Same null-tag fallback; the header carries the QUEUED marker.
            if ( routingTag == null ) {
                // NO ROUTING TAG, SKIP / USE DEFAULT
                traceQueuedMessage( ipcMsg );
                return;
            }
            
            String traceHeader = "[QUEUED] IPC message trace [" + routingTag + "]";
            trace( ipcMsg, traceHeader );
        }
    }
}
