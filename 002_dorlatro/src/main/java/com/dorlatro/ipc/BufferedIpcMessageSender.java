package com.dorlatro.ipc;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * A special decorator IPC Message Sender that caches messages and resends
 * them when receivers become available.
 * 
 */
public class BufferedIpcMessageSender
    implements
        IpcMessageSender
{
    /**
     * Resends cached messages for which there now are receivers.
     */
    private void flushCache ()
    {
        // Both caches are checked so the common case of nothing buffered costs no resend work.
        // This runs under requestLock from every caller.
        if ( closedRoutesCache.isEmpty() && openRoutesCache.isEmpty() ) {
            // CACHE EMPTY ...
            return;
        }
        
        // RESEND CACHED MESSAGES FOR WHICH THERE ARE NOW RECEIVERS ON SOME TOPIC
        // - AFTER RESENDING ALL MESSAGES FROM A CLOSED ROUTE, CLOSE THE ROUTE
        // - AFTER RESENDING FROM OPEN ROUTE, LEAVE ROUTE OPEN
        
        Set<String> tagSet = closedRoutesCache.keySet();
        // Closed routes are drained first, so their queues and the routes themselves are released
        // before open routes are retried.
        Iterator<String> tagIterator = tagSet.iterator();
        while ( tagIterator.hasNext() ) {
            String msgRoutingTag = tagIterator.next();
            Queue<IpcMessage> q = closedRoutesCache.get( msgRoutingTag );
            Iterator<IpcMessage> msgIterator = q.iterator();
            while ( msgIterator.hasNext() ) {
                IpcMessage msg = msgIterator.next();
                
                // TRACE MESSAGE
                if ( ipcMsgTracer != null ) {
                    ipcMsgTracer.traceResentMessage( msg, msgRoutingTag );
                }
                
                // RESEND MESSAGE
                Future<IpcMessageMetadata> f = ipcMsgSender.route( msg, msgSourceTag, msgRoutingTag );
                // IF REJECTED, PAUSE - WILL TRY AGAIN LATER
                try {
                    // Blocking on each future keeps resends in queue order; a message is only
                    // dropped from the cache once the sender has accepted it.
                    f.get();
                } catch ( ExecutionException | InterruptedException e ) {
                    // On the first rejection the whole flush stops and the message stays at the
                    // head of its queue, so later messages on any route are never sent ahead of
                    // it. Interruption is treated the same way and the thread's interrupt status
                    // is not restored.
                    return;
                }
                
                // STILL HERE, SO ACCEPTED - REMOVE FROM CACHE
                msgIterator.remove();
            }
            // A closed route is closed on the underlying sender only after its last cached message
            // is accepted. A queue left non-empty stays in closedRoutesCache for the next flush.
            if ( q.isEmpty() ) {
                tagIterator.remove();
                ipcMsgSender.closeRoute( msgRoutingTag );
            }
        }

        // Open routes keep their map entry even when drained, because route() uses the entry's
        // presence to decide whether a rejected message can be cached.
        tagSet = openRoutesCache.keySet();
        tagIterator = tagSet.iterator();
        while ( tagIterator.hasNext() ) {
            String msgRoutingTag = tagIterator.next();
            Queue<IpcMessage> q = openRoutesCache.get( msgRoutingTag );
            Iterator<IpcMessage> msgIterator = q.iterator();
            while ( msgIterator.hasNext() ) {
                IpcMessage msg = msgIterator.next();
                
                // TRACE MESSAGE
                if ( ipcMsgTracer != null ) {
                    ipcMsgTracer.traceResentMessage( msg, msgRoutingTag );
                }
                
                // RESEND MESSAGE
                Future<IpcMessageMetadata> f = ipcMsgSender.route( msg, msgSourceTag, msgRoutingTag );
                // IF REJECTED, PAUSE - WILL TRY AGAIN LATER
                try {
                    f.get();
                } catch ( ExecutionException | InterruptedException e ) {
                    return;
                }
                
                // STILL HERE, SO ACCEPTED - REMOVE FROM CACHE
                msgIterator.remove();
            }
        }
    }
    
    
    private IpcMessageSender ipcMsgSender;
    private String msgSourceTag;
    private IpcMessageTracer ipcMsgTracer;
    private Map<String, Queue<IpcMessage>> openRoutesCache;
    private Map<String, Queue<IpcMessage>> closedRoutesCache;
    private Object requestLock;
    
    /**
     * Create a cached message sender.
     * 
     * @param ipcMessageSender the IPC message sender to use for sending
     *      cached messages
     * @param messageSourceTag the source for cached messages
     * 
     * @throws IllegalArgumentException thrown if no IPC message sender is
     *      specified or no message source tag is specified
     */
    public BufferedIpcMessageSender ( 
        IpcMessageSender ipcMessageSender, 
        String messageSourceTag 
    )
    {
        if ( ipcMessageSender == null ) {
            throw new IllegalArgumentException( "Specify an IPC message sender" );
        }
        // An empty source tag is rejected as well as null. Every resend uses this tag.
        if ( messageSourceTag == null || "".compareTo( messageSourceTag ) == 0 ) {
            throw new IllegalArgumentException( "Specify a message source tag" );
        }
        
        this.ipcMsgSender = ipcMessageSender;
        this.msgSourceTag = messageSourceTag;
        this.ipcMsgTracer = null;
        this.openRoutesCache = new HashMap<String, Queue<IpcMessage>>();
        this.closedRoutesCache = new HashMap<String, Queue<IpcMessage>>();
        this.requestLock = new Object();
    }
    
    /**
     * Set an IPC message tracer.
     * 
     * @param ipcMessageTracer the IPC message tracer
     */
    public void setIpcMessageTracer ( IpcMessageTracer ipcMessageTracer )
    {
        // The tracer is read under the same lock inside route and flushCache, so a swap never
        // happens during a send.
        synchronized ( requestLock ) {
            this.ipcMsgTracer = ipcMessageTracer;
        }
    }
    
    /**
     * Get the topic of the underlying message sender.
     * 
     * @return returns a string naming the sender's topic 
     */
    @Override
    public String getTopic ()
    {
        synchronized ( requestLock ) {
            return ipcMsgSender.getTopic();
        }
    }
    
    /**
     * Open the underlying message sender.
     * 
     * @throws IpcException thrown on failure to open the IPC message sender
     */
    @Override
    public void open () throws IpcException
    {
        synchronized ( requestLock ) {
            ipcMsgSender.open();
        }
    }
    
    /**
     * Close the message sender.
     */
    @Override
    public void close ()
    {
        // Cached messages are left in place and are not resent on close.
        synchronized ( requestLock ) {
            // DO NOT FLUSH CACHE
            ipcMsgSender.close();
        }
    }
    
    /**
     * Flush all cached messages.
     */
    @Override
    public void flush ()
    {
        synchronized ( requestLock ) {
            // FLUSH CACHE
            flushCache();
            
            // DO FLUSH MESSAGE SENDER PASS THROUGH
            ipcMsgSender.flush();
        }
    }
    
    /**
     * Open a logical route that accepts caching until closed.
     * 
     * @param routeTag a tag naming the logical route
     */
    @Override
    public void openRoute ( String routeTag )
    {
        synchronized ( requestLock ) {
            if ( routeTag == null ) {
                // NAME IS REQUIRED - BUT DO NOT THROW
                return;
            }
            
            // Reopening an open route keeps its existing queue, so no cached messages are lost.
            if ( openRoutesCache.containsKey( routeTag )) {
                // DO NOTHING, ALREADY OPEN
                return;
            }
            
            // ADD ROUTE TO OPEN CACHES
            ipcMsgSender.openRoute( routeTag );
            openRoutesCache.put( routeTag, new LinkedList<IpcMessage>() );
        }
    }
    
    /**
     * Close a logical route that was opened for caching.
     * 
     * @param routeTag a tag naming the logical route
     */
    @Override
    public void closeRoute ( String routeTag )
    {
        synchronized ( requestLock ) {
            if ( routeTag == null ) {
                // NAME IS REQUIRED - BUT DO NOT THROW
                return;
            }
                
            // For a tag that was never opened, remove returns null and the isEmpty call throws
            // NullPointerException.
            Queue<IpcMessage> q = openRoutesCache.remove( routeTag );
            // An empty route is closed at once. A route that still holds messages moves to
            // closedRoutesCache and is closed by flushCache only after its queue drains.
            if ( q.isEmpty() ) {
                ipcMsgSender.closeRoute( routeTag );
            } else {
                // NOT EMPTY -> NEED TO FLUSH
                Queue<IpcMessage> pending = closedRoutesCache.get( routeTag );
                if ( pending != null ) {
                    pending.addAll( q );
                } else {
                    closedRoutesCache.put( routeTag, q );
                }
                flushCache();
            }
        }
    }
    
    /**
     * Route an IPC message with a routing tag to an IPC message receiver,
     * waiting for the underlying sender to accept it.
     * <p>
     * Any cached messages are resent first.  If the route still has cached
     * messages, or the underlying sender rejects the message, the message
     * is cached for resending later.
     * 
     * @param ipcMsg the IPC message to send
     * 
     * @param msgRoutingTag a tag naming the logical route of the IPC message
     * 
     * @return if the send was accepted, a future for getting the message's 
     *      metadata after dispatch; null if the message was not sent
     */
    @Override
    public Future<IpcMessageMetadata> route (
        IpcMessage ipcMsg,
        String msgRoutingTag
    )
    {
        // Cached messages are retried first. If this route still has a backlog, the new message
        // joins the tail so per-route order holds.
        synchronized ( requestLock ) {
            // FIRST FLUSH CACHE, THEN CACHE THIS MESSAGE IF NECESSARY
            flushCache();
            
            Queue<IpcMessage> q = openRoutesCache.get( msgRoutingTag );
            if ( q != null && ! q.isEmpty() ) {
                // CACHE MESSAGE
                if ( ipcMsgTracer != null ) {
                    ipcMsgTracer.traceQueuedMessage( ipcMsg, msgRoutingTag );
                }
                q.offer( ipcMsg );
                return null;
            }
                
            // TRACE MESSAGE
            if ( ipcMsgTracer != null ) {
                ipcMsgTracer.traceMessage( ipcMsg, msgRoutingTag );
            }
            
            // SEND MESSAGE
            Future<IpcMessageMetadata> f = ipcMsgSender.route( ipcMsg, msgSourceTag, msgRoutingTag );
            // IF REJECTED, CACHE AND PAUSE - WILL TRY AGAIN LATER
            try {
                // Waits for the underlying sender's result. The returned future is already
                // complete.
                f.get();
                return f;
            } catch ( ExecutionException | InterruptedException e ) {
                // With no open route for this tag the rejected message is dropped, not cached, and
                // null is returned as for a cached message.
                if ( q == null ) {
                    // NO OPEN ROUTE TO CACHE ON
                    return null;
                }
                if ( ipcMsgTracer != null ) {
                    ipcMsgTracer.traceQueuedMessage( ipcMsg, msgRoutingTag );
                }
                q.offer( ipcMsg );
                return null;
            }
        }
    }

    @Override
    public Future<IpcMessageMetadata> route ( IpcMessage message, String msgSourceTag, String msgRoutingTag )
    {
        // The caller's source is not accepted here; every message goes out under the source tag
        // fixed at construction.
        throw new UnsupportedOperationException();
    }
    
    /**
     * Send an IPC message without a routing tag.
     * 
     * @param ipcMsg the IPC message to send
     * 
     * @return if the send was accepted, a future for getting the message's 
     *      metadata after dispatch; null if the message was not sent
     */
    @Override
    public Future<IpcMessageMetadata> send ( IpcMessage ipcMsg )
    {
        // A null routing tag never matches an open route, so a rejected send here is dropped, not
        // cached.
        synchronized ( requestLock ) {
            // USING ROUTE / WITH NO EXPLICIT ROUTING TAG => DEFAULT
            return route( ipcMsg, null );
        }
    }

    @Override
    public Future<IpcMessageMetadata> send ( IpcMessage message, String source )
    {
        // Sending with a caller-chosen source is not supported, as with the three-argument route.
        throw new UnsupportedOperationException();
    }
}
