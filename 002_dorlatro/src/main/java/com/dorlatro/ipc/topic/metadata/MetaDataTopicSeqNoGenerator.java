package com.dorlatro.ipc.topic.metadata;

import com.dorlatro.ipc.IpcMessageSeqNoGenerator;

import java.util.Hashtable;
import java.util.Map;

/**
 * Maintains multiple IpcMessageSeqNoGenerator on a per session ID basis
 * 
 * @see IpcMessageSeqNoGenerator
 *
 */
public class MetaDataTopicSeqNoGenerator {
	/**
	 * Start a Sequence for a session ID
	 * @param sessionId Session ID to start a Sequence for
	 * @throws IllegalStateException if a Sequence already exists for the session ID
	 */
	public void startSequence( String sessionId ) {
		// Starting a sequence twice for the same session throws, so an existing counter is never
		// reset by accident.
		if ( generatorsMap.containsKey( sessionId ) ) {
			throw new IllegalStateException( "Sequence exists for session: " + sessionId );
		}
		generatorsMap.put( sessionId, new IpcMessageSeqNoGenerator() );
	}

	/**
	 * End a Sequence for a session ID
	 * @param sessionId Session ID to end a Sequence for
	 */
	public void endSequence( String sessionId ) {
		// Ending an unknown session does nothing; a later startSequence for the same ID begins a
		// new generator.
		generatorsMap.remove( sessionId );
	}

	/**
	 * Get the Next Sequence Number from the Sequence
	 * @param sessionId Session ID to get the next seq no for
	 * @see IpcMessageSeqNoGenerator
	 * 
	 * @throws IllegalStateException if a Sequence hasn't been started for the session ID 
	 */
	public long getNextSeqNo( String sessionId ) {
		IpcMessageSeqNoGenerator g = generatorsMap.get( sessionId );
		if ( g == null ) {
			throw new IllegalStateException( "No sequence for session: " + sessionId );
		}

		return g.getNextSeqNo();
	}
	
	/**
	 * Hashtable synchronizes each call and rejects null keys with NullPointerException, but the
	 * check followed by put in startSequence is not one atomic step.
	 */
	private Map<String,IpcMessageSeqNoGenerator> generatorsMap = new Hashtable<String,IpcMessageSeqNoGenerator>();

}
