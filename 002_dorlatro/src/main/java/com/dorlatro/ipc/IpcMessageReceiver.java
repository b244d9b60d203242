/*
 * Receiver contract for one topic; IpcMessageDispatcher polls it with a timeout in milliseconds
 * and accepts a null or empty list.
 */
package com.dorlatro.ipc;

import java.util.List;

/**
 * An IPC message receiver.
 * 
 */
public interface IpcMessageReceiver
{
    public String getTopic ();
    
    public void open () throws IpcException;
    
    public void close ();
    
    public List<IpcMessage> poll ( long timeout );
}
