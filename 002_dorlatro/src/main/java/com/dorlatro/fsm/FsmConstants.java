/*
 * IDs shared by Fsm and its states: Fsm enters the state with INITIAL_STATE_ID on its first event
 * and ignores events once in FINAL_STATE_ID.
 */
package com.dorlatro.fsm;

/**
 * Static constants for FSM state & events.
 *
 */
public class FsmConstants {
	public static final int USER_STATE_BASE_ID		= 1024;
	public static final int INITIAL_STATE_ID		= 1;
	public static final int FINAL_STATE_ID			= 2;
	public static final int HISTORY_STATE_ID		= 3;

	public static final int USER_EVENT_BASE_ID		= 1024;
	public static final int INITIAL_EVENT_ID		= 1;
	public static final int FINAL_EVENT_ID			= 2;
}
