package com.dorlatro.ipc.broker.embedded;

import com.dorlatro.ipc.IpcException;
import com.dorlatro.ipc.IpcMessage;
import com.dorlatro.ipc.IpcMessageReceiver;

import java.util.List;

/**
 * An embedded IPC message receiver that is used in conjunction with
 * {@link EmbeddedIpcBroker}.
 */
public class EmbeddedIpcMessageReceiver implements IpcMessageReceiver {
    
    /**
     * No broker state is touched here; the topic queue exists only once something is sent to it.
     */
    public EmbeddedIpcMessageReceiver(String topic) {
        this.topic = topic;
    }
    
    /* (non-Javadoc)
     * @see com.dorlatro.ipc.IpcMessageReceiver#getTopic()
     */
    @Override
    public String getTopic() {
        return topic;
    }

    /* (non-Javadoc)
     * @see com.dorlatro.ipc.IpcMessageReceiver#open()
     */
    @Override
    public void open() throws IpcException {
        // Nothing to do
    }
    
    /* (non-Javadoc)
     * @see com.dorlatro.ipc.IpcMessageReceiver#close()
     */
    @Override
    public void close() {
        // Nothing to do
    }
    
    /* (non-Javadoc)
     * @see com.dorlatro.ipc.IpcMessageReceiver#poll(long)
     */
    @Override
    public List<IpcMessage> poll(long timeoutMs) {
        // Returns immediately whatever is queued. The timeout is not used, so callers that loop on
        // poll will spin rather than wait.
        return EmbeddedIpcBroker.getInstance().poll(this.topic);
    }

    private String topic;
}
