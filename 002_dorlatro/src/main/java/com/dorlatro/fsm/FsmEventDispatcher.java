package com.dorlatro.fsm;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thin runnable to dispatch events to peripheral objects but relay through FSM.
 */
public class FsmEventDispatcher implements Runnable {
  	/**
  	 * Runnable for timers: hands one fixed event to the FSM when run.
  	 */
  	private static Logger logger = LoggerFactory.getLogger(FsmEventDispatcher.class);

  	private Fsm fsm;
	private FsmEvent<?> event;

	/**
	 * Atomic so a timer thread sees a suspend set from another thread.
	 */
	private AtomicBoolean suspended;
	
	public FsmEventDispatcher(Fsm fsm, FsmEvent<?> event) {
		this.fsm = fsm;
		this.event = event;
		suspended = new AtomicBoolean(false);
	}
	
	public boolean isSuspended() {
		return suspended.get();
	}
	
	public void setSuspended(boolean isSuspended) {
		suspended.set(isSuspended);
	}	
	
	@Override
	public void run() {
		
		// Throws no exceptions
		try {
			
			// Check if we should suspend
			if (isSuspended())
				return;
			
			// Dispatch the event
			fsm.processEvent(event);

		} catch (Throwable throwable) {
		  	// Everything is caught so a failure cannot stop a repeating schedule on the executor.
		  	logger.error("Unexpected", throwable);
		};
		
	}
}
