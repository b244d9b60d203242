package com.dorlatro.fsm;

/**
 * FSM action utility for user FSM actions; includes helper methods for utilities like
 * firing events to itself, etc.
 * 
 */
public class FsmActionUtility<C extends FsmContext> {
	protected C fsmContext;

	/**
	 * The context supplies the FSM that events fired by this utility are sent to.
	 */
	public FsmActionUtility(C context) { 
		fsmContext = context;
	}

	public void fireEvent(FsmEvent event) {
		// On the same thread this re-enters processEvent under the already held lock, so the event
		// is handled before the caller's own transition completes.
		fsmContext.getFsm().processEvent(event);
	}
	
}
