/*
 * Narrows incoming IPC messages to resource messages for a typed overload, empty unless a subclass
 * overrides it.
 */
package com.dorlatro.ipc.topic.resource;

import com.dorlatro.ipc.IpcMessage;
import com.dorlatro.ipc.IpcMessageListener;

public class ResourceTopicIpcMessageListenerAdapter implements IpcMessageListener {

	@Override
	public final void processIpcMessage( IpcMessage ipcMsg ) {
		// Null and other message types are dropped without reaching any handler.
		if ( ipcMsg instanceof ResourceIpcMessage ) {
			ResourceIpcMessage resourceMsg = ( ResourceIpcMessage )ipcMsg;
			processIpcMessage( resourceMsg );
		}
	}
	/*
	 * Methods that get called for messages of this type
	 */
	
	public void processIpcMessage( ResourceIpcMessage ipcMsg ) {
	}

}
