/*
 * Runs the added actions in insertion order as one action and returns the last non-null transition
 * any of them produced.
 */
package com.dorlatro.fsm;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FsmActionSequence<T> implements FsmAction<T> {
  	private static Logger logger = LoggerFactory.getLogger(FsmActionSequence.class);

  	private List<FsmAction<T>> actionSequnce = new LinkedList<FsmAction<T>>();
	
	public void add(FsmAction<T> action) {
		actionSequnce.add(action);
	}
	
	
	@Override
	public FsmTransition execute(T argument) {
		FsmTransition result = null;
		for (FsmAction<T> action : actionSequnce) {
			try {
		  		FsmTransition transition = action.execute(argument);
		  		
		  		// Remember last transition for return value
		  		if (transition != null)
		  			result = transition;
		  		
		  	} catch (Throwable t) {
				// The first failure ends the sequence: later actions are skipped and the failing
				// action's onThrowable result is returned, but if that also throws it is logged
				// and the loop goes on.
				try {
					return action.onThrowable(t, argument);
				} catch (Throwable tt) {
					logger.error("Unexpected", tt);
				}
			}
		}
		
		return result;
	}

	@Override
	public FsmTransition onThrowable(Throwable throwable, T argument) {
		return null;
	}
	
}
