package com.dorlatro.fsm;

/**
 * Base class for FSM context.
 */
public class FsmContext <F extends Fsm> {

	/**
	 * Set once on construction; getFsm returns it for firing events.
	 */
	protected F fsm; // Link to FSM

	/**
	 * Base constructor
	 */
	public FsmContext(F fsm) {
		this.fsm = fsm;
	}

	
	
	public F getFsm() {
		return fsm;
	}
}
