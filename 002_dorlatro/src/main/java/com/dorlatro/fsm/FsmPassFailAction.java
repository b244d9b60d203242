/*
 * Action that maps success to one transition and failure to another: execute returns
 * pass(argument), and a thrown exception is logged and mapped to fail(argument).
 */
package com.dorlatro.fsm;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FsmPassFailAction<T> implements FsmAction<T> {
  	private static Logger logger = LoggerFactory.getLogger(FsmPassFailAction.class);

	protected FsmTransition passTransition;
	protected FsmTransition failTransition;

	/**
	 * Subclasses may override pass and fail to choose a transition from the argument; the defaults
	 * return the stored fields, which may be null, meaning no transition.
	 */
	protected FsmTransition pass(T argument) {
		return passTransition;
	}

	protected FsmTransition fail(T argument) {
		return failTransition;
	}
	
	public FsmPassFailAction() {
		this(null, null);
	}

	public FsmPassFailAction(FsmTransition passTransition, FsmTransition failTransition) {
		this.passTransition = passTransition;
		this.failTransition = failTransition;
	}
	
	public void setPassTransition(FsmTransition transition) {
		passTransition = transition;
	}
	
	public void setFailTransition(FsmTransition transition) {
		failTransition = transition;
	}
	
	@Override
	public FsmTransition execute(T argument) {
		return pass(argument);
	}

	@Override
	public FsmTransition onThrowable(Throwable throwable, T argument) {
	  	logger.error("Unexpected", throwable);
		return fail(argument);
	}
}
