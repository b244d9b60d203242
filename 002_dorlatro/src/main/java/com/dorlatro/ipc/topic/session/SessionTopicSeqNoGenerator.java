/*
 * Keeps one SessionSeqNoGenerator per session id and routes every call to it, giving each session
 * a session-wide counter plus per-stream counters. A session must be started before its streams
 * are started or numbers are drawn; otherwise each call throws IllegalStateException. Ending a
 * session drops all of its stream counters at once.
 */
package com.dorlatro.ipc.topic.session;

import java.util.Hashtable;
import java.util.Map;

public class SessionTopicSeqNoGenerator
{
	/**
	 * Hashtable rejects null keys, so a null session id throws NullPointerException.
	 */
	private Map<String,SessionSeqNoGenerator> generatorsMap = 
			new Hashtable<String,SessionSeqNoGenerator>();
	
	public SessionTopicSeqNoGenerator()
	{
	}

	public void startSequence(String sessionId)
	{
		if (this.generatorsMap.containsKey(sessionId))
			throw new IllegalStateException("Sequence exists for session: " + sessionId);
		
		this.generatorsMap.put(sessionId, new SessionSeqNoGenerator());
	}
	
	public void startSequence(String sessionId, int streamNumber)
	{
		SessionSeqNoGenerator g = this.generatorsMap.get(sessionId);
		if (g == null)
			throw new IllegalStateException("No sequence for session: " + sessionId);
		
		g.startSequence(streamNumber);
	}
	
	public void endSequence(String sessionId)
	{
		this.generatorsMap.remove(sessionId);
	}
	
	public void endSequence(String sessionId, int streamNumber)
	{
		SessionSeqNoGenerator g = this.generatorsMap.get(sessionId);
		if (g == null)
			throw new IllegalStateException("No sequence for session: " + sessionId);

		g.endSequence(streamNumber);
	}
	
	/**
	 * Uses the no-argument getNextSeqNo that SessionSeqNoGenerator inherits from
	 * IpcMessageSeqNoGenerator, which is separate from the per-stream counters.
	 */
	public long getNextSeqNo(String sessionId)
	{
		SessionSeqNoGenerator g = this.generatorsMap.get(sessionId);
		if (g == null)
			throw new IllegalStateException("No sequence for session: " + sessionId);

		return g.getNextSeqNo();
	}
	
	public long getNextSeqNo(String sessionId, int streamNumber)
	{
		SessionSeqNoGenerator g = this.generatorsMap.get(sessionId);
		if (g == null)
			throw new IllegalStateException("No sequence for session: " + sessionId);

		return g.getNextSeqNo(streamNumber);
	}
}
