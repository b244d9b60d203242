package com.dorlatro.ipc.broker.embedded;

import com.dorlatro.ipc.IpcException;
import com.dorlatro.ipc.IpcMessage;
import com.dorlatro.ipc.IpcMessageMetadata;
import com.dorlatro.ipc.IpcMessageSender;

import java.util.concurrent.Future;

/**
 * An embedded IPC message sender that is used in conjunction with
 * {@link EmbeddedIpcBroker}.
 */
public class EmbeddedIpcMessageSender implements IpcMessageSender {
    
    public EmbeddedIpcMessageSender(String topic) {
        this.topic = topic;
    }
    
    /* (non-Javadoc)
     * @see com.dorlatro.ipc.IpcMessageSender#getTopic()
     */
    @Override
    public String getTopic() {
        return topic;
    }

    /* (non-Javadoc)
     * @see com.dorlatro.ipc.IpcMessageSender#open()
     */
    @Override
    public void open() throws IpcException {
        // Nothing to do
    }

    /* (non-Javadoc)
     * @see com.dorlatro.ipc.IpcMessageSender#close()
     */
    @Override
    public void close() {
        // Nothing to do
    }
    
    /* (non-Javadoc)
     * @see com.dorlatro.ipc.IpcMessageSender#flush()
     */
    @Override
    public void flush() {
        // Nothing to do
    }
    
    /* (non-Javadoc)
     * @see com.dorlatro.ipc.IpcMessageSender#openRoute(java.lang.String)
     */
    @Override
    public void openRoute(String msgRoutingTag) {
        // Nothing to do
    }
    
    /* (non-Javadoc)
     * @see com.dorlatro.ipc.IpcMessageSender#closeRoute(java.lang.String)
     */
    @Override
    public void closeRoute(String msgRoutingTag) {
        // Nothing to do
    }

    /* (non-Javadoc)
     * @see com.dorlatro.ipc.IpcMessageSender#route(com.dorlatro.ipc.IpcMessage, java.lang.String, java.lang.String)
     */
    @Override
    public Future<IpcMessageMetadata> route(IpcMessage msg, String msgSourceTag, String msgRoutingTag) {
        // The routing tag is ignored; the embedded broker has a single queue per topic.
        return send(msg, msgSourceTag);
    }

    /* (non-Javadoc)
     * @see com.dorlatro.ipc.IpcMessageSender#route(com.dorlatro.ipc.IpcMessage, java.lang.String)
     */
    @Override
    public Future<IpcMessageMetadata> route(IpcMessage msg, String msgRoutingTag) {
        // Both the routing tag and the source tag are dropped.
        return send(msg);
    }

    /* (non-Javadoc)
     * @see com.dorlatro.ipc.IpcMessageSender#send(com.dorlatro.ipc.IpcMessage, java.lang.String)
     */
    @Override
    public Future<IpcMessageMetadata> send(IpcMessage msg, String msgSourceTag) {
        // The source tag is not stored; only the message reaches the broker.
        return EmbeddedIpcBroker.getInstance().send(this.topic, msg);
    }
    
    /* (non-Javadoc)
     * @see com.dorlatro.ipc.IpcMessageSender#send(com.dorlatro.ipc.IpcMessage)
     */
    @Override
    public Future<IpcMessageMetadata> send(IpcMessage msg) {
        return EmbeddedIpcBroker.getInstance().send(this.topic, msg);
    }

    private String topic;
}
