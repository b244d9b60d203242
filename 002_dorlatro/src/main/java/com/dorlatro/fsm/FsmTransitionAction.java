/*
 * Action that yields a new transition to a fixed target state whatever the argument, and no
 * transition on failure.
 */
package com.dorlatro.fsm;

public class FsmTransitionAction implements FsmAction<Object> {

	public int targetStateId;

	public FsmTransitionAction(int targetStateId) {
		this.targetStateId = targetStateId;
	}
	

	@Override
	public final FsmTransition execute(Object argument) {
		return new FsmTransition(targetStateId);
	}

	@Override
	public final FsmTransition onThrowable(Throwable throwable, Object argument) {
		return null;
	}


}
