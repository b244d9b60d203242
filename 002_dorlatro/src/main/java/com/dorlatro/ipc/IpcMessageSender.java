/*
 * Sender contract with open, flush and close, named routes opened and closed around traffic, and
 * route or send calls that return a future of the message's metadata.
 */
package com.dorlatro.ipc;

import java.util.concurrent.Future;

/**
 * An IPC message sender.
 * 
 */
public interface IpcMessageSender
{
    public String getTopic ();
    
    public void open () throws IpcException;
    
    public void close ();
    
    public void flush ();
    
    public void openRoute ( String routingTag );
    
    public void closeRoute ( String routingTag );
    
    public Future<IpcMessageMetadata> route (
        IpcMessage message,
        String source,
        String routingTag 
    );
    
    /**
     * BufferedIpcMessageSender supports only this form and fills in its own source tag when it
     * delegates.
     */
    public Future<IpcMessageMetadata> route (
        IpcMessage message,
        String routingTag
    );
    
    public Future<IpcMessageMetadata> send ( IpcMessage message, String source );
    public Future<IpcMessageMetadata> send ( IpcMessage message );
}
