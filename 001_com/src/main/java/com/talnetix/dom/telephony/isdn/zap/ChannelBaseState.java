/*
 * Base of the per-channel state machine. Each state holds its numeric id and the IsdnChannel it
 * acts on, and the default handlers do nothing. changeState swaps the channel over to a new state
 * and runs that state's onEntry.
 */
package com.talnetix.dom.telephony.isdn.zap;

import java.util.Hashtable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ChannelBaseState {
	private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.isdn.zap");
	public static final short IDLE_STATE = 0;
	public static final short RINGING_STATE = 1;
	public static final short ACTIVE_STATE = 2;
	public static final short TERMINATING_STATE = 3;
    
	protected short stateId;
	protected IsdnChannel channel;
	
	/**
	 * This id-to-name table is shared and filled by the first constructor call, so getStateName
	 * needs some state to have been built first. An id missing from the table yields null.
	 */
	protected static Hashtable stateNames = null;

	public ChannelBaseState(short stateId, IsdnChannel channel) {
		this.stateId = stateId;
		this.channel = channel;
		
		if (stateNames == null) {
			stateNames = new Hashtable();
			stateNames.put(new Short(ChannelBaseState.IDLE_STATE), "Idle");
			stateNames.put(new Short(ChannelBaseState.RINGING_STATE), "Ringing");
			stateNames.put(new Short(ChannelBaseState.ACTIVE_STATE), "Active");
			stateNames.put(new Short(ChannelBaseState.TERMINATING_STATE), "Terminating");
		}
	}
	
	public short getStateId() {
		return stateId;
	}	

	public static String getStateName(short stateId) {
		return (String)stateNames.get(new Short(stateId));
	}
	
	public void onEntry() {
    }

    public void handleEvent(CallEvent event) {
    }

    public void handleTimeout(short timerId) {
    }
    
    public void shutdown() {
    }
    
	/**
	 * The channel is switched before onEntry runs. Events the new state handles during its own
	 * entry, including nested changeState calls, therefore act on the new state.
	 */
	protected void changeState(ChannelBaseState state) {
		channel.setState(state);
		stateId = state.getStateId();
    	if (logger.isDebugEnabled()) logger.debug(
    		"Handle=" + channel.getHandle() + ", entering state=" + getStateName(stateId));
		state.onEntry();
	}	
}
