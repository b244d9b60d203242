/*
 * Checks incoming per-stream sequence numbers against the last one recorded for each stream; the
 * checks never update the record, so the caller stores each accepted number through setLastSeqNo.
 */
package com.dorlatro.ipc.topic.session;

import com.dorlatro.ipc.IpcMessageSeqNoValidator;

import java.util.Hashtable;
import java.util.Map;

public class SessionSeqNoValidator extends IpcMessageSeqNoValidator {

	private Map<Integer,Long> streamSeqNoMap = new Hashtable<Integer,Long>();
	
	public void setLastSeqNo(int streamNumber, long streamLastSeqNo)
	{
		this.streamSeqNoMap.put(streamNumber, new Long(streamLastSeqNo));
	}
	
	public boolean isNextSeqNo(int streamNumber, long streamNextSeqNo)
	{
		Long lastSeqNo = this.streamSeqNoMap.get(streamNumber);

		if (lastSeqNo == null)
			throw new IllegalStateException("No sequence for stream: " + streamNumber);

		if (streamNextSeqNo == (lastSeqNo + 1))
			return true;
		else
			return false;
	}

	public long getSeqNoGap(int streamNumber, long streamNextSeqNo) {
		Long lastSeqNo = this.streamSeqNoMap.get(streamNumber);
		
		if (lastSeqNo == null)
			throw new IllegalStateException("No sequence for stream: " + streamNumber);
		
		// Example: last 5 and next 8 give 3, meaning two numbers are missing; 1 means in order,
		// and 0 or less means a repeated or older number.
		return streamNextSeqNo - lastSeqNo;
	}
	
}
