package com.dorlatro.ipc.topic.session;

import com.dorlatro.ipc.IpcMessage;
import com.dorlatro.ipc.IpcMessageListener;

/**
 * Dispatches a generic message to the typed overload; messages of any other type are dropped
 * without notice.
 */
public class SessionTopicIpcMessageListenerAdapter
	implements IpcMessageListener
{

	public SessionTopicIpcMessageListenerAdapter()
	{
	}

	/**
	 * Final so subclasses override the typed overloads instead of bypassing the dispatch.
	 */
	@Override
	public final void processIpcMessage(IpcMessage ipcMsg) {

		if (ipcMsg instanceof SessionIpcMessage) {
			SessionIpcMessage sim = (SessionIpcMessage)ipcMsg;
			this.processIpcMessage(sim);
		}
		else if (ipcMsg instanceof MediaIpcMessage) {
			MediaIpcMessage mim = (MediaIpcMessage)ipcMsg;
			this.processIpcMessage(mim);
		}
	}

	public void processIpcMessage(SessionIpcMessage ipcMsg)
	{
		/** Derived classes should override this base class
		 * 	implementation, which does nothing **/
	}
	
	public void processIpcMessage(MediaIpcMessage ipcMsg)
	{
		/** Derived classes should override this base class
		 * 	implementation, which does nothing **/
	}
}
