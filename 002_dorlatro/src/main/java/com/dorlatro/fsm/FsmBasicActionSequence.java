/*
 * Runs the added basic actions in insertion order and never produces a transition.
 */
package com.dorlatro.fsm;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FsmBasicActionSequence extends FsmBasicAction {
  	private static Logger logger = LoggerFactory.getLogger(FsmBasicActionSequence.class);

	private List<FsmBasicAction> actionSequnce = new LinkedList<FsmBasicAction>();
	
	public void add(FsmBasicAction action) {
		actionSequnce.add(action);
	}
	
	
	@Override
	public void execute() {
		for (FsmBasicAction action : actionSequnce) {
			try {
				action.execute();
		  		
		  	} catch (Throwable t) {
				// A failure in one action is passed to this sequence's own onThrowable, not to the
				// failing action's, and the loop goes on with the next action.
				try {
					onThrowable(t);
				} catch (Throwable tt) {
					logger.error("Unexpected", tt);
				}
			}
		}
	}

	@Override
	public FsmTransition onThrowable(Throwable throwable) {
		return null;
	}
	
}
