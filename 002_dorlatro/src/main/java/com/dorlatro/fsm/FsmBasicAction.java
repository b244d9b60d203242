/*
 * Adapter that lets argument-free actions serve as FsmAction; subclasses override execute() and
 * onThrowable(Throwable), and execute(Object) always yields null.
 */
package com.dorlatro.fsm;

public class FsmBasicAction implements FsmAction<Object> {

	public void execute() {
		
	}
	
	public FsmTransition onThrowable(Throwable throwable) {
		return null;
	}
	
	@Override
	public final FsmTransition execute(Object argument) {
		execute();
		return null;
	}

	@Override
	public final FsmTransition onThrowable(Throwable throwable, Object argument) {
		return onThrowable(throwable);
	}


}
