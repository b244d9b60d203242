/*
 * Base state whose subclasses supply entry, exit and per-event actions through hooks that return
 * null by default, meaning nothing to do. enter and exit run these basic actions and absorb their
 * failures, while processEvent runs the action for an event and returns its transition, or null to
 * stay in the state.
 */
package com.dorlatro.fsm;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base Class for FSM states.
 *
 */
public class FsmState {
  	private static Logger logger = LoggerFactory.getLogger(FsmState.class);

	private int id;

	protected FsmBasicAction getEntryAction() {
		return null;
	}
	
	protected FsmBasicAction getExitAction() {
		return null;
	}
	
	protected FsmAction getAction(FsmEvent event) {
		return null;
	}
	
	public FsmState(int id) {
		this.id = id;
	}
	
	/**
	 * Get state ID
	 * @return state ID
	 */
	public int getId() {
		return id;
	}
	
	
	public void enter() {
		FsmBasicAction action = getEntryAction();
		if (action == null)
			return;
		
		try {
			// FsmBasicAction.execute(Object) ignores its argument and calls execute(), so null is
			// enough here.
			action.execute(null);
		} catch (Throwable throwable) {
			try {
				action.onThrowable(throwable);
			} catch (Throwable tt) {
			  	logger.error("Unexpected", throwable);
			}
		}
	}

	
	public void exit() {
		FsmBasicAction action = getExitAction();
		if (action == null)
			return;
		
		try {
			action.execute(null);
		} catch (Throwable throwable) {
			try {
				action.onThrowable(throwable);
			} catch (Throwable tt) {
			  	logger.error("Unexpected", throwable);
			}
		}		
		
	}
	
	public FsmTransition processEvent(FsmEvent event) {
		FsmAction action = getAction(event);
		if (action == null)
			return null;
		
		try {
			// If the action throws, its onThrowable picks the transition instead; if that throws
			// too, null is returned.
			return action.execute(event.getArgument());
		} catch (Throwable throwable) {
			try {
				return action.onThrowable(throwable, event.getArgument());
			} catch (Throwable tt) {
			  	logger.error("Unexpected", tt);
			}
		}
		
		return null;
	}
	
}
