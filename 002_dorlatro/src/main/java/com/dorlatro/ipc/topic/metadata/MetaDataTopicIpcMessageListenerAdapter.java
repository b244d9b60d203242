/*
 * Narrows incoming IPC messages to metadata messages for a typed overload, empty unless a subclass
 * overrides it.
 */
package com.dorlatro.ipc.topic.metadata;

import com.dorlatro.ipc.IpcMessage;
import com.dorlatro.ipc.IpcMessageListener;

public class MetaDataTopicIpcMessageListenerAdapter implements IpcMessageListener {

	/**
	 * Final, so subclasses can change only the typed overload, not this filtering.
	 */
	@Override
	public final void processIpcMessage( IpcMessage ipcMsg ) {
		if ( ipcMsg instanceof MetaDataIpcMessage ) {
			MetaDataIpcMessage metaDataMsg = ( MetaDataIpcMessage )ipcMsg;
			processIpcMessage( metaDataMsg );
		}
	}
	/*
	 * Methods that get called for messages of this type
	 */
	
	public void processIpcMessage( MetaDataIpcMessage ipcMsg ) {
	}

}
