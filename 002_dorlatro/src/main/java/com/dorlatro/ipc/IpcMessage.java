package com.dorlatro.ipc;

import java.io.IOException;

/**
 * An IPC message.
 * 
 */
public interface IpcMessage
{
    /**
     * Convert the IPC envelope message to stream of bytes for dispatching.
     *  
     * @return returns the message as an array of bytes
     * 
     * @throws IOException thrown on failure to marshall the envelope 
     *      message into the array of bytes
     */
    public byte[] toByteArray () throws IOException;
    
    /**
     * Hydrate an IPC envelope message from a stream of bytes.
     * 
     * @param envelopeMsg an array of bytes representing an IPC envelope 
     *      message
     * 
     * @throws IOException thrown on failure to unmarshall the envelope 
     *      message from the array of bytes
     */
    public void fromByteArray ( byte[] envelopeMsg ) throws IOException;
}
