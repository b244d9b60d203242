package com.dorlatro.fsm;

/**
 * Finite State Machine for Total Recall software
 */
public abstract class Fsm {

	/**
	 * Hook for getting FSM state
	 */
	protected abstract FsmState getState(int state);

	/**
	 * All transition requests share this lock, so exit, transition and entry actions of one event
	 * finish before the next event is looked at.
	 */
	protected Object requestLock = new Object(); // Serialises state transition requests

	protected FsmState currentState = null;

	public Fsm() {
	}

	/**
	 * Handle the event.
	 */
	public void processEvent(FsmEvent event) {
		synchronized (requestLock) {
			if (currentState == null) {

				// Get and enter initial state
				currentState = getState(FsmConstants.INITIAL_STATE_ID);
				// With no initial state the event is dropped and the next event tries again.
				if (currentState == null)
					return;
				currentState.enter();
			}

			// If the current state is final, ignore event
			if (currentState.getId() == FsmConstants.FINAL_STATE_ID)
				return;

			// Give event to current state for processing
			FsmTransition transition = currentState.processEvent(event);

			// No transition? Or stay in current state...
			if (transition == null || transition.getTargetStateId() == currentState.getId())
				return;

			// Make transition. Trigger exit action first...
			currentState.exit();

			// ...then transition action
			transition.fire();

			// ...then entry action
			FsmState targetState = getState(transition.getTargetStateId());
			// A null from getState for the target id fails here, after the old state has already
			// run its exit action.
			targetState.enter();

			// Update to target state
			currentState = targetState;
		}
	}
}
