/*
 * Keeps one SessionSeqNoValidator per session id and forwards each check to it. Session-level
 * checks go through the single-number methods inherited from IpcMessageSeqNoValidator, and
 * per-stream checks go through the overloads taking a stream number. startSequence must come first
 * for a session; every other call on an unknown or ended session throws IllegalStateException.
 * Checking a number does not record it, so callers follow an accepted isNextSeqNo with
 * setLastSeqNo.
 */
package com.dorlatro.ipc.topic.session;

import java.util.Hashtable;
import java.util.Map;

public class SessionTopicSeqNoValidator
{
	private Map<String,SessionSeqNoValidator> validatorsMap = 
			new Hashtable<String,SessionSeqNoValidator>();
	
	public SessionTopicSeqNoValidator()
	{
	}

	public void startSequence(String sessionId)
	{
		// Starting an existing session throws rather than resetting its recorded numbers; call
		// endSequence first to start over.
		if (this.validatorsMap.containsKey(sessionId))
			throw new IllegalStateException("Sequence exists for session: " + sessionId);
		
		this.validatorsMap.put(sessionId, new SessionSeqNoValidator());
	}
	
	public void endSequence(String sessionId)
	{
		this.validatorsMap.remove(sessionId);
	}
	
	public void setLastSeqNo(String sessionId, long sessionLastSeqNo)
	{
		SessionSeqNoValidator v = this.validatorsMap.get(sessionId);
		if (v == null)
			throw new IllegalStateException("No sequence for session: " + sessionId);
		
		v.setLastSeqNo(sessionLastSeqNo);
	}
	
	/**
	 * A stream needs no separate start: the first setLastSeqNo for a stream creates its entry, and
	 * any check on that stream before then throws.
	 */
	public void setLastSeqNo(String sessionId, int streamNumber, long streamLastSeqNo)
	{
		SessionSeqNoValidator v = this.validatorsMap.get(sessionId);
		if (v == null)
			throw new IllegalStateException("No sequence for session: " + sessionId);
		
		v.setLastSeqNo(streamNumber, streamLastSeqNo);
	}
	
	public boolean isNextSeqNo(String sessionId, long sessionNextSeqNo)
	{
		SessionSeqNoValidator v = this.validatorsMap.get(sessionId);
		if (v == null)
			throw new IllegalStateException("No sequence for session: " + sessionId);

		return v.isNextSeqNo(sessionNextSeqNo);
	}

	public boolean isNextSeqNo(String sessionId, int streamNumber, long streamNextSeqNo)
	{
		SessionSeqNoValidator v = this.validatorsMap.get(sessionId);
		if (v == null)
			throw new IllegalStateException("No sequence for session: " + sessionId);

		return v.isNextSeqNo(streamNumber, streamNextSeqNo);
	}
	
	public long getSeqNoGap(String sessionId, long sessionNextSeqNo)
	{
		SessionSeqNoValidator v = this.validatorsMap.get(sessionId);
		if (v == null)
			throw new IllegalStateException("No sequence for session: " + sessionId);

		return v.getSeqNoGap(sessionNextSeqNo);
	}

	public long getSeqNoGap(String sessionId, int streamNumber, long streamNextSeqNo)
	{
		SessionSeqNoValidator v = this.validatorsMap.get(sessionId);
		if (v == null)
			throw new IllegalStateException("No sequence for session: " + sessionId);

		return v.getSeqNoGap(streamNumber, streamNextSeqNo);
	}
}
