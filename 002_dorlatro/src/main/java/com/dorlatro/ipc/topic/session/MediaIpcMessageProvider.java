/*
 * Time-indexed source of media messages that the sequencer polls for its first and last timestamps
 * and for messages by time range.
 */
package com.dorlatro.ipc.topic.session;

import java.util.List;

public interface MediaIpcMessageProvider {
	//
	// Interface Methods
	//
	public long getFirstTimeStamp();
	public long getLastTimeStamp();
	
	public List<MediaIpcMessage> getIpcMessages(long startTimeStamp,
			                                    long endTimeStamp);
	public List<MediaIpcMessage> getIpcMessages(long startTimeStamp);
				
	public boolean hasIpcMessages();
}
