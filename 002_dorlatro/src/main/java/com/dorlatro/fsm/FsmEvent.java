package com.dorlatro.fsm;

/**
 * FSM event base (used for FSM system events)
 */
public class FsmEvent <T> {

	private int id;
	private T argument;

	/**
	 * Base constructor
	 */
	public FsmEvent(int id) {
		// Events without an argument carry null, which is what actions receive.
		this(id, null);
	}

	public FsmEvent(int id, T argument) {
		this.id = id;
		this.argument = argument;
	}

	public int getId() {
		return id;
	}

	public T getArgument() {
		return argument;
	}

}
