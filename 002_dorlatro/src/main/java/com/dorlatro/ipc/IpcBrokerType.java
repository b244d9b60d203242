package com.dorlatro.ipc;

/**
 * IPC broker type.
 * 
 */
public enum IpcBrokerType
{
    /**
     * Broker implementations that can back IPC.
     */
    EMBEDDED,
    KAFKA,
}
