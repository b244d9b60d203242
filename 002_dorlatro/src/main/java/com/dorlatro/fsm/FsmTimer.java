package com.dorlatro.fsm;

import com.dorlatro.util.NamedThreadFactory;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * FSM timer (for in-state timeout)
 */
public class FsmTimer {

	/**
	 * Timers scheduled here dispatch events from the pool thread, so processEvent runs off the
	 * caller's thread.
	 */
	private ScheduledThreadPoolExecutor executor;

	public FsmTimer() {

		// Create a thread pool (single) for timers; all timers are dispatched by this pool, which is a tidliness.
		// Thread quantity is not a significant impact due to the use of delayed tasks (i.e. no Timer threads)
	    executor = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory("fsm", "timer"));
		// After shutdown, pending delayed and periodic timers are dropped rather than run.
		executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
		executor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
	}

	public FsmTimer(ScheduledThreadPoolExecutor executor) {

		if (executor == null)
			throw new IllegalArgumentException("No executor");
		
		this.executor = executor;
	}

	public void shutdown() {
		// Interrupts a running dispatch and discards queued timers.
		executor.shutdownNow();
		
		boolean isTerminated = false;
		// Waits in five second steps until the pool ends; an interrupt stops the wait at once.
		do {
			try {
				isTerminated = executor.awaitTermination(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				isTerminated = true;
			}
		} while (!isTerminated);
		
	}

	/**
	 * The returned future can be cancelled to stop an in-state timeout.
	 */
	public ScheduledFuture<?> schedule(FsmEventDispatcher eventDispatcher, long initialDelay, TimeUnit unit) {
		return executor.schedule(eventDispatcher, initialDelay, unit);
	}
	
	/**
	 * The next run starts a fixed delay after the previous one ends, so slow dispatches never
	 * overlap.
	 */
	public ScheduledFuture<?> scheduleWithFixedDelay(FsmEventDispatcher eventDispatcher, long initialDelay, long fixedDelay, TimeUnit unit) {
		return executor.scheduleWithFixedDelay(eventDispatcher, initialDelay, fixedDelay, unit);
	}
	
	public ScheduledFuture<?> scheduleAtFixedRate(FsmEventDispatcher eventDispatcher, long initialDelay, long taskPeriod, TimeUnit unit) {
		// Runs are spaced from their start times; a late run is followed promptly by the next.
		return executor.scheduleAtFixedRate(eventDispatcher, initialDelay, taskPeriod, unit);
	}

}
