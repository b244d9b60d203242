/*
 * Hands out per-stream sequence numbers within one session. A stream must be started before
 * numbers are drawn from it, each draw returns the current value and stores the next one, and
 * ending a stream discards its counter.
 */
package com.dorlatro.ipc.topic.session;

import com.dorlatro.ipc.IpcMessageSeqNoGenerator;

import java.util.Hashtable;
import java.util.Map;

public class SessionSeqNoGenerator extends IpcMessageSeqNoGenerator {

	private Map<Integer,Long> streamSeqNoMap = 
			new Hashtable<Integer,Long>();
	
	public SessionSeqNoGenerator()
	{
	}

	public void startSequence(int streamNumber)
	{
		if (this.streamSeqNoMap.containsKey(streamNumber))
			throw new IllegalStateException("Sequence exists for stream: " + streamNumber);
		
		this.streamSeqNoMap.put(streamNumber, new Long(1L));
	}
	
	public void endSequence(int streamNumber)
	{
		this.streamSeqNoMap.remove(streamNumber);
	}
	
	public long getNextSeqNo(int streamNumber)
	{
		Long seqNo = this.streamSeqNoMap.get(streamNumber);
		if (seqNo == null)
			throw new IllegalStateException("No sequence for stream: " + streamNumber);
		
		// Returns the stored value and keeps that value plus one, so a freshly started stream
		// yields 1, then 2, then 3.
		this.streamSeqNoMap.put(streamNumber, new Long(seqNo.longValue() + 1));
		
		return seqNo;
	}	
}
