/*
 * Narrows incoming IPC messages to audit messages for a typed overload, which does nothing unless
 * a subclass overrides it.
 */
package com.dorlatro.ipc.topic.audit;

import com.dorlatro.ipc.IpcMessage;
import com.dorlatro.ipc.IpcMessageListener;

public class AuditTopicIpcMessageListenerAdapter implements IpcMessageListener {

	@Override
	public void processIpcMessage( IpcMessage ipcMsg ) {
		// Null and other message types are dropped silently.
		if ( ipcMsg instanceof AuditIpcMessage ) {
			AuditIpcMessage auditMsg = ( AuditIpcMessage )ipcMsg;
			processIpcMessage( auditMsg );
		}
	}
	/*
	 * Methods that get called for messages of this type
	 */
	
	public void processIpcMessage( AuditIpcMessage ipcMsg ) {
	}

}
