package com.dorlatro.ipc.topic.metadata;

import com.dorlatro.ipc.IpcMessageSeqNoValidator;

import java.util.Hashtable;
import java.util.Map;

/**
 * Maintains multiple IpcMessageSeqNoValidator on a per session ID basis
 * 
 * @see IpcMessageSeqNoValidator
 *
 */
public class MetaDataTopicSeqNoValidator {
	/**
	 * Start a Sequence for a session ID
	 * @param sessionId Session ID to start a Sequence for
	 * @throws IllegalStateException if a Sequence already exists for the session ID
	 */
	public void startSequence( String sessionId ) {
		// A second start for the same session throws rather than replacing the validator and
		// losing its last sequence number.
		if ( validatorsMap.containsKey( sessionId ) ) {
			throw new IllegalStateException( "Sequence exists for session: " + sessionId );
		}
		validatorsMap.put( sessionId, new IpcMessageSeqNoValidator() );
		
	}

	/**
	 * End a Sequence for a session ID
	 * @param sessionId Session ID to end a Sequence for
	 */
	public void endSequence( String sessionId ) {
		// Removing an unknown session does nothing; every per-session query afterwards throws
		// IllegalStateException until the sequence is started again.
		validatorsMap.remove( sessionId );
	}
	
	/**
	 * Saves the Last Sequence Number that was Received/Processed by the Sequence 
	 * @param sessionId Session ID for the sequence to save the last seq no for
	 * @param sessionLastSeqNo Last Sequence Number
	 * @see IpcMessageSeqNoValidator
	 * 
	 * @throws IllegalStateException if a Sequence hasn't been started for the session ID 
	 */
	public void setLastSeqNo( String sessionId, long sessionLastSeqNo ) {
		// All per-session methods fail fast with IllegalStateException when the session has no
		// started sequence, instead of creating one implicitly.
		IpcMessageSeqNoValidator v = validatorsMap.get( sessionId );
		if ( v == null ) {
			throw new IllegalStateException( "No sequence for session: " + sessionId );
		}

		v.setLastSeqNo( sessionLastSeqNo );
	}

	/**
	 * Determines if the specified Sequence Number is the next one for the Sequence.
	 * 
	 * @param sessionId Session ID for the sequence to check
	 * @param sessionNextSeqNo Next Sequence Number 
	 * @return boolean result of the session's IpcMessageSeqNoValidator
	 * @see IpcMessageSeqNoValidator
	 * 
	 * @throws IllegalStateException if a Sequence hasn't been started for the session ID 
	 */
	public boolean isNextSeqNo( String sessionId, long sessionNextSeqNo ) {
		IpcMessageSeqNoValidator v = validatorsMap.get( sessionId );
		if ( v == null ) {
			throw new IllegalStateException( "No sequence for session: " + sessionId );
		}

		return v.isNextSeqNo( sessionNextSeqNo );
	}

	/**
	 * Returns the gap between the current Sequence Number and the next Sequence Number
	 * 
	 * @param sessionId Session ID for the sequence to check
	 * @param sessionNextSeqNo Next Sequence Number 
	 * @return long gap reported by the session's IpcMessageSeqNoValidator
	 * @see IpcMessageSeqNoValidator
	 * 
	 * @throws IllegalStateException if a Sequence hasn't been started for the session ID 
	 */
	public long getSeqNoGap( String sessionId, long sessionNextSeqNo ) {
		IpcMessageSeqNoValidator v = validatorsMap.get( sessionId );
		if ( v == null ) {
			throw new IllegalStateException( "No sequence for session: " + sessionId );
		}

		return v.getSeqNoGap( sessionNextSeqNo );
	}
	
	/**
	 * Hashtable makes each map call synchronized and throws NullPointerException on a null session
	 * ID; the check and put in startSequence are still separate steps.
	 */
	private Map<String,IpcMessageSeqNoValidator> validatorsMap = new Hashtable<String,IpcMessageSeqNoValidator>();

}
