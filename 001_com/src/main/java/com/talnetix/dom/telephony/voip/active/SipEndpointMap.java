/*
 * Wraps a Hashtable that maps string ids to SipEndpoint objects, with debug logging on add and
 * remove.
 */
package com.talnetix.dom.telephony.voip.active;

import java.util.Enumeration;
import java.util.Hashtable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps ids to known end points.
 */
class SipEndpointMap {
	public SipEndpointMap() {
		endpointTable = new Hashtable();
	}

	public boolean contains( String id ) {
		// With an empty table this returns false before containsKey runs, so even a null id gives
		// false; on a non-empty table a null id throws NullPointerException.
		if ( endpointTable.isEmpty() ) {
			return false;
		}
		return endpointTable.containsKey( id );
	}

	public SipEndpoint get( String id ) {
		return ( SipEndpoint )endpointTable.get( id );
	}

	public void add( String id, SipEndpoint sipEndpoint ) {
		// Replaces any endpoint already stored under the same id; Hashtable rejects a null id or
		// endpoint.
		endpointTable.put( id, sipEndpoint );
		if ( logger.isDebugEnabled() ) {
			logger.debug( "Added (id=" + id + ") to endpointMap" );
		}
	}

	public void remove( String id ) {
		// Removing an unknown id changes nothing and only logs at debug level.
		Object result = endpointTable.remove( id );
		if ( logger.isDebugEnabled() ) {
			if ( result != null ) {
				logger.debug( "Removed (id=" + id + ") from endpointMap, remain " +
					endpointTable.size() + " end points" );
			} else {
				logger.debug( "Could not remove (id= " + id + ") from endpointMap, remain "+
					endpointTable.size() + " end points" );
			}
		}
	}

	public Enumeration keys() {
		return endpointTable.keys();
	}

	public void clear() {
		endpointTable.clear();
	}

	private Hashtable endpointTable;

	private static Logger logger = LoggerFactory.getLogger( "com.talnetix.dom.telephony.voip.active" );
}
