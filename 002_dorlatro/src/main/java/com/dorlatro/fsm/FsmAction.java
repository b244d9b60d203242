/*
 * Action run with an event argument; returns the transition to take, or null.
 */
package com.dorlatro.fsm;

public interface FsmAction<T> {
	public FsmTransition execute(T argument);
	public FsmTransition onThrowable(Throwable throwable, T argument);
}
