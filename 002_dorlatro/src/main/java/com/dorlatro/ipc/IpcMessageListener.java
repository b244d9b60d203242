/*
 * Callback that IpcMessageDispatcher invokes once for each message its receiver returns from a
 * poll.
 */
package com.dorlatro.ipc;

public interface IpcMessageListener
{
    public void processIpcMessage ( IpcMessage ipcMsg );
}
