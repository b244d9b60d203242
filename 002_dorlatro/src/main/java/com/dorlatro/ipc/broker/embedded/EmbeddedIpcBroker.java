/*
 * Runs an in-process message broker shared by every caller through one static instance, keeping
 * one FIFO queue of messages per topic. send appends a message to its topic's queue, creating the
 * queue on first use, and returns an already-finished future that holds either metadata or the
 * error. poll takes everything queued for a topic at once and leaves an empty queue in its place,
 * so each message is returned to only one poller. Both methods work on the topic map under the
 * same lock, so a send and a poll never interleave.
 */
package com.dorlatro.ipc.broker.embedded;

import com.dorlatro.ipc.IpcMessage;
import com.dorlatro.ipc.IpcMessageMetadata;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * An embedded IPC broker that handles IPC between threads.
 */
public class EmbeddedIpcBroker {
    /**
     * Get an instance of the embedded IPC broker. 
     */
    public static EmbeddedIpcBroker getInstance() {
        return instance;
    }
    
    /**
     * Created once when the class loads, so getInstance never returns null and all senders and
     * receivers share this queue map.
     */
    private static EmbeddedIpcBroker instance = new EmbeddedIpcBroker();
    
    /**
     * Reports a result known at construction: never cancellable, always done, and both get methods
     * return at once, ignoring any timeout.
     */
    private static class SendFuture implements Future<IpcMessageMetadata> {
        public SendFuture(IpcMessageMetadata imm, Throwable t) {
            this.imm = imm;
            this.t = t;
        }
        
        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public IpcMessageMetadata get() throws InterruptedException, ExecutionException {
            if (t != null) {
                throw new ExecutionException(t);
            }
            return imm;
        }

        @Override
        public IpcMessageMetadata get(long timeout, TimeUnit unit)
                throws InterruptedException, ExecutionException, TimeoutException {
            if (t != null) {
                throw new ExecutionException(t);
            }
            return imm;
        }

        private IpcMessageMetadata imm;
        private Throwable t; 
    }
    
    public Future<IpcMessageMetadata> send(String topic, IpcMessage msg) {
        Future<IpcMessageMetadata> future = null;
        synchronized (this.requestLock) {
            Queue<IpcMessage> q = this.topicQueueMap.get(topic);
            if (q == null) {
                q = new LinkedList<IpcMessage>();
                this.topicQueueMap.put(topic, q);
            }

            Throwable t = null; 
            try {
                // A refused offer or a thrown exception is not raised to the caller; it is stored
                // in the future and surfaces as an ExecutionException from get.
                if (!q.offer(msg)) {
                    t = new Exception("Cannot queue IPC message");
                }
            }
            catch (Throwable t2) {
                t = t2;
            }
            // The timestamp is the local clock at send time and is recorded even when queuing
            // failed.
            IpcMessageMetadata imm = new IpcMessageMetadata(topic, Calendar.getInstance().getTimeInMillis());
            future = new SendFuture(imm, t);
        }
        return future;
    }
    
    public List<IpcMessage> poll(String topic) {
        List<IpcMessage> list = null;
        synchronized (this.requestLock) {
            // Removing and replacing the queue hands the old queue to the caller whole, so later
            // sends go to the fresh queue and never alter the returned list.
            Queue<IpcMessage> q = this.topicQueueMap.remove(topic);
            if (q == null) {
                // An unknown topic gets a new empty list and no map entry.
                q = new LinkedList<IpcMessage>();
            }
            else {
                Queue<IpcMessage> nq = new LinkedList<IpcMessage>();
                this.topicQueueMap.put(topic, nq);
            }
            // Every queue in the map is a LinkedList, which is also a List, so the cast holds.
            list = (List<IpcMessage>) q;
        }
        return list;
    }

    private Object requestLock = new Object();
    private Map<String, Queue<IpcMessage>> topicQueueMap = new Hashtable<String, Queue<IpcMessage>>();
}
