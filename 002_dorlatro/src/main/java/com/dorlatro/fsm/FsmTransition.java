package com.dorlatro.fsm;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for FSM transition.
 *
 */
public class FsmTransition {
  	private static Logger logger = LoggerFactory.getLogger(FsmTransition.class);

  	private int targetStateId;

	protected FsmBasicAction getAction() {
		return null;
	}
	
	public FsmTransition(int targetStateId) {
		this.targetStateId = targetStateId;
	}
	
	public int getTargetStateId() {
		return targetStateId;
	}
	
	public void fire() {
		
		// Nothing to do?
		FsmBasicAction action = getAction();
		// A transition with no action only changes state.
		if (action == null)
			return;
		
		// Do transition action (but nothing much we can do if it fubars)
		try {
			action.execute();
		} catch (Throwable throwable) {
			try {
				action.onThrowable(throwable);
			} catch (Throwable tt) {
			  	logger.error("Unexpected", tt);
			}
		}

	}
	
}
