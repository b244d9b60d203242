package com.talnetix.dom.telephony.genv.ri;

import com.dorlatro.fsm.Fsm;
import com.dorlatro.fsm.FsmAction;
import com.dorlatro.fsm.FsmActionSequence;
import com.dorlatro.fsm.FsmBasicAction;
import com.dorlatro.fsm.FsmEvent;
import com.dorlatro.fsm.FsmState;
import com.dorlatro.fsm.FsmTransition;
import com.dorlatro.fsm.FsmTransitionAction;
import com.dorlatro.ipc.topic.session.MediaIpcMessage;
import com.dorlatro.ipc.topic.session.SessionIpcMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GenV Session finite state machine.
 * <p>
 * Encapsulates the finite state machine that controls the processing of
 * GenesysV call recording session.
 */
class GenVSessionFsm extends Fsm {
	private static Logger fsmLogger = LoggerFactory.getLogger(
		"com.talnetix.dom.telephony.genv.ri");
	// internal states
	private static final int ANNOUNCED_STATE_ID = 0x401;
	/**
	 * The ANNOUNCED..FAILED state IDs start at 0x401 so they never collide with the initial state
	 * ID 1 passed to the superclass in InitialState.
	 */
	private static final int STARTED_STATE_ID = 0x402;
	private static final int ENDED_STATE_ID = 0x403;
	private static final int SHUTDOWN_STATE_ID = 0x404;
	private static final int FAILED_STATE_ID = 0x405;
	// internal state event
	public static final int SESSION_EVENT_ID = 0x401;
	/**
	 * Event IDs share numeric values with the state IDs above; the two ranges are kept apart only
	 * by the context they are used in, so never compare an event ID to a state ID.
	 */
	public static final int MEDIA_EVENT_ID = 0x402;
	public static final int CALL_LISTENER_JOINED_EVENT_ID = 0x403;
	public static final int CALL_LISTENER_LEFT_EVENT_ID = 0x404;
	public static final int START_RECORDING_EVENT_ID = 0x405;
	public static final int STOP_RECORDING_EVENT_ID = 0x406;
	public static final int SHUTDOWN_EVENT_ID = 0x407;
	// run-time data available to all states in the state machine
	private GenVSessionFsmContext fsmContext = new GenVSessionFsmContext(this);
	// state instantiation
	private InitialState initialState;
	private AnnouncedState announcedState;
	private StartedState startedState;
	private EndedState endedState;

	/**
	 * Initial state of the FSM.
	 * <p>
	 * This state is responsible for handling the session announcement.
	 */
	private class InitialState extends FsmState {
	    /**
	     * Constructor for the FSM initial state.
	     */
	    public InitialState() {
	    	// initial state ID
	    	super(1);
	    }

	    /**
	     * Obtain FSM state entry action.
	     * 
	     * @return The entry action for the FSM state.
	     */
	    protected FsmBasicAction getEntryAction() {
	    	if (fsmLogger.isDebugEnabled())
	    		fsmLogger.debug(fsmContext.sContext.sessionId +
	    			": GenV session in INITIAL state");
	    	return null;
	    }
	
	    /**
	     * Obtain action.
	     * 
	     * @param e FSM event.
	     * 
	     * @return The action to be performed on event.
	     */
	    protected FsmAction getAction(FsmEvent e) {
	    	switch (e.getId()) {
	    	case SESSION_EVENT_ID:
	    		// The argument is cast without a check, so anything posting SESSION_EVENT_ID must
	    		// pass a SessionIpcMessage or this throws ClassCastException.
	    		SessionIpcMessage ipcMsg = (SessionIpcMessage) e.getArgument();
	    		switch (ipcMsg.messageType) {
	    		case ANNOUNCEMENT:
	    			// The action is given both outcomes: the first transition on success and the
	    			// second on failure.
	    			return new OnSessionAnnouncementAction(fsmContext,
	    				new FsmTransition(ANNOUNCED_STATE_ID),
	    				new FsmTransition(FAILED_STATE_ID));
	    		// Any session message other than ANNOUNCEMENT in this state is treated as a
	    		// protocol error and fails the session.
	    		default:
	    			fsmLogger.error(fsmContext.sContext.sessionId +
	    				": Unexpected IPC message\n" + ipcMsg.toString());
	    			return new FsmTransitionAction(FAILED_STATE_ID);
	    		}
	    	case SHUTDOWN_EVENT_ID:
	    		return new FsmTransitionAction(SHUTDOWN_STATE_ID);
	    	default:
	    	}
	    	// Events not listed here get no action, so they are dropped and the state is left
	    	// unchanged.
	    	return null;
	    }
	}

	/**
	 * Call recording session has been announced by the media processor.
	 * <p>
	 * This state is responsible for handling session start and end messages.
	 */
	private class AnnouncedState extends FsmState {
	    /**
	     * Constructor for the FSM announced state.
	     */
	    public AnnouncedState() {
	    	super(ANNOUNCED_STATE_ID);
	    }

	    /**
	     * Obtain FSM state entry action.
	     * 
	     * @return The entry action for the FSM state.
	     */
	    protected FsmBasicAction getEntryAction() {
	    	if (fsmLogger.isDebugEnabled())
	    		fsmLogger.debug(fsmContext.sContext.sessionId +
	    			": GenV session in ANNOUNCED state");
	    	return null;
	    }
	
	    /**
	     * Obtain action.
	     * 
	     * @param e FSM event.
	     * 
	     * @return The action to be performed on event.
	     */
	    protected FsmAction getAction(FsmEvent e) {
	    	switch (e.getId()) {
	    	case SESSION_EVENT_ID:
	    		SessionIpcMessage ipcMsg = (SessionIpcMessage) e.getArgument();
	    		switch (ipcMsg.messageType) {
	    		case START:
	    			return new OnSessionStartAction(fsmContext,
	    				new FsmTransition(STARTED_STATE_ID),
	    				new FsmTransition(FAILED_STATE_ID));
	    		case END:
	    			return new OnSessionEndAction(fsmContext,
	    				new FsmTransition(ENDED_STATE_ID),
	    				new FsmTransition(FAILED_STATE_ID));
	    		default:
	    			fsmLogger.error(fsmContext.sContext.sessionId +
	    				": Unexpected IPC message\n" + ipcMsg.toString());
	    			return new FsmTransitionAction(FAILED_STATE_ID);
	    		}
	    	// Unlike the initial state, an announced session holds resources, so shutdown runs the
	    	// session shutdown action before the transition; the sequence order keeps cleanup
	    	// ahead of the state change.
	    	case SHUTDOWN_EVENT_ID:
	    		{
	    			FsmActionSequence actionSequence = new FsmActionSequence();
	    			actionSequence.add(new OnSessionShutdownAction(fsmContext));
	    			actionSequence.add(new FsmTransitionAction(SHUTDOWN_STATE_ID));
	    			return actionSequence;
	    		}
	    	default:
	    	}
	    	return null;
	    }
	}

	/**
	 * Call recording session has started.
	 * <p>
	 * This state handles session updates and end, media stream events, call
	 * listener changes and recording requests without leaving the state.
	 */
	private class StartedState extends FsmState {
		// actions built on state entry
		private OnSessionUpdateAction onSessionUpdateAction;
		private OnSessionEndAction onSessionEndAction;
		private OnAudioStreamStartAction onAudioStreamStartAction;
		private OnAudioSegmentAction onAudioSegmentAction;
		private OnAudioGapAction onAudioGapAction;
		private OnDataStreamStartAction onDataStreamStartAction;
		private OnDataEventAction onDataEventAction;
		private OnStreamEndAction onStreamEndAction;
		private OnCallListenerJoinedAction onCallListenerJoinedAction;
		private OnCallListenerLeftAction onCallListenerLeftAction;
		private OnStartRecordingAction onStartRecordingAction;
		private OnStopRecordingAction onStopRecordingAction;

	    /**
	     * Constructor for the FSM started state.
	     */
	    public StartedState() {
	    	super(STARTED_STATE_ID);
	    }
	
	    /**
	     * Obtain FSM state entry action.
	     * 
	     * @return The entry action for the FSM state.
	     */
	    protected FsmBasicAction getEntryAction() {
	    	if (fsmLogger.isDebugEnabled())
	    		fsmLogger.debug(fsmContext.sContext.sessionId +
	    			": GenV session in STARTED state");
			// These actions are rebuilt on every entry into this state; the null success
			// transition keeps the FSM in STARTED, so repeated updates, media and listener events
			// are handled in place. Only failure, or END with its own ENDED transition, leaves the
			// state.
			onSessionUpdateAction = new OnSessionUpdateAction(fsmContext,
				null, new FsmTransition(FAILED_STATE_ID));
			onSessionEndAction = new OnSessionEndAction(fsmContext,
				new FsmTransition(ENDED_STATE_ID),
				new FsmTransition(FAILED_STATE_ID));
			onAudioStreamStartAction = new OnAudioStreamStartAction(fsmContext,
				null, new FsmTransition(FAILED_STATE_ID));
			onAudioSegmentAction = new OnAudioSegmentAction(fsmContext,
				null, new FsmTransition(FAILED_STATE_ID));
			onAudioGapAction = new OnAudioGapAction(fsmContext,
				null, new FsmTransition(FAILED_STATE_ID));
			onDataStreamStartAction = new OnDataStreamStartAction(fsmContext,
				null, new FsmTransition(FAILED_STATE_ID));
			onDataEventAction = new OnDataEventAction(fsmContext,
				null, new FsmTransition(FAILED_STATE_ID));
			onStreamEndAction = new OnStreamEndAction(fsmContext,
				null, new FsmTransition(FAILED_STATE_ID));
			onCallListenerJoinedAction = new OnCallListenerJoinedAction(fsmContext,
				null, new FsmTransition(FAILED_STATE_ID));
			onCallListenerLeftAction = new OnCallListenerLeftAction(fsmContext,
				null, new FsmTransition(FAILED_STATE_ID));
			onStartRecordingAction = new OnStartRecordingAction(fsmContext,
				null, new FsmTransition(FAILED_STATE_ID));
			onStopRecordingAction = new OnStopRecordingAction(fsmContext,
				null, new FsmTransition(FAILED_STATE_ID));
	    	return null;
	    }
	
	    /**
	     * Obtain action.
	     * 
	     * @param e FSM event.
	     * 
	     * @return The action to be performed on event.
	     */
	    protected FsmAction getAction(FsmEvent e) {
	    	switch (e.getId()) {
	    	case SESSION_EVENT_ID:
	    		SessionIpcMessage ipcMsg = (SessionIpcMessage) e.getArgument();
	    		switch (ipcMsg.messageType) {
	    		case UPDATE:
	    			// The cached instances are returned, so getAction must not run before this
	    			// state's entry action has filled them in; until then these fields are null.
	    			return onSessionUpdateAction;
	    		case END:
	    			return onSessionEndAction;
	    		default:
	    			fsmLogger.error(fsmContext.sContext.sessionId +
	    				": Unexpected IPC message\n" + ipcMsg.toString());
	    			// START or ANNOUNCEMENT arriving after the session has started is a protocol
	    			// error and fails the session.
	    			return new FsmTransitionAction(FAILED_STATE_ID);
	    		}
	    	case MEDIA_EVENT_ID:
	    		// The argument is cast to MediaIpcMessage without a check; MEDIA_EVENT_ID must
	    		// only carry that type.
	    		MediaIpcMessage ipcMsg2 = (MediaIpcMessage) e.getArgument();
	    		switch (ipcMsg2.messageType) {
	    		case AUDIO_STREAM_START:
	    			return onAudioStreamStartAction;
	    		case AUDIO_SEGMENT:
	    			return onAudioSegmentAction;
	    		case AUDIO_GAP:
	    			return onAudioGapAction;
	    		case DATA_STREAM_START:
	    			return onDataStreamStartAction;
	    		case DATA_EVENT:
	    			return onDataEventAction;
	    		case STREAM_END:
	    			return onStreamEndAction;
	    		default:
	    			fsmLogger.error(fsmContext.sContext.sessionId +
	    				": Unexpected IPC message\n" + ipcMsg2.toString());
	    			return new FsmTransitionAction(FAILED_STATE_ID);
	    		}
	    	case CALL_LISTENER_JOINED_EVENT_ID:
	    		return onCallListenerJoinedAction;
	    	case CALL_LISTENER_LEFT_EVENT_ID:
	    		return onCallListenerLeftAction;
	    	case START_RECORDING_EVENT_ID:
	    		return onStartRecordingAction;
	    	case STOP_RECORDING_EVENT_ID:
	    		return onStopRecordingAction;
	    	case SHUTDOWN_EVENT_ID:
	    		{
	    			// The shutdown action runs before the transition to SHUTDOWN, as in the
	    			// announced state.
	    			FsmActionSequence actionSequence = new FsmActionSequence();
	    			actionSequence.add(new OnSessionShutdownAction(fsmContext));
	    			actionSequence.add(new FsmTransitionAction(SHUTDOWN_STATE_ID));
	    			return actionSequence;
	    		}
	    	default:
	    	}
	    	return null;
	    }
	}

	/**
	 * Call recording session has ended
	 * <p>
	 * This state is responsible for handling session end.
	 */
	private class EndedState extends FsmState {
	    /**
	     * Constructor for the FSM ended state.
	     */
	    public EndedState() {
	    	super(ENDED_STATE_ID);
	    }
	
	    /**
	     * Obtain FSM state entry action.
	     * 
	     * @return The entry action for the FSM state.
	     */
	    protected FsmBasicAction getEntryAction() {
	    	// ENDED defines no getAction override here, so it adds no event handling of its own.
	    	if (fsmLogger.isDebugEnabled())
	    		fsmLogger.debug(fsmContext.sContext.sessionId +
	    			": GenV session in ENDED state");
	    	return null;
	    }
	}

	/**
	 * Shutdown state.
	 * <p>
	 * This state is reached after the FSM is sent a shutdown signal.
	 */
	private class ShutdownState extends FsmState {
	    /**
	     * Constructor for the FSM shutdown state.
	     */
	    public ShutdownState() {
	    	super(SHUTDOWN_STATE_ID);
	    }
	
	    /**
	     * Obtain FSM state entry action.
	     * 
	     * @return The entry action for the FSM state.
	     */
	    protected FsmBasicAction getEntryAction() {
	    	if (fsmLogger.isDebugEnabled())
	    		fsmLogger.debug(fsmContext.sContext.sessionId +
	    			": GenV session in SHUTDOWN state");
	    	return null;
	    }
	}

	/**
	 * Failed state.
	 * <p>
	 * This state is reached following a processing failure.
	 */
	private class FailedState extends FsmState {
	    /**
	     * Constructor for the FSM failed state.
	     */
	    public FailedState() {
	    	super(FAILED_STATE_ID);
	    }
	
	    /**
	     * Obtain FSM state entry action.
	     * 
	     * @return The entry action for the FSM state.
	     */
	    protected FsmBasicAction getEntryAction() {
	    	if (fsmLogger.isDebugEnabled())
	    		fsmLogger.debug(fsmContext.sContext.sessionId +
	    			": GenV session in FAILED state");
	    	// Entering FAILED always runs the internal error action, whatever the cause of the
	    	// failure.
	    	return new OnInternalErrorAction(fsmContext);
	    }
	}

	/**
	 * Obtain state instance for state ID.
	 * 
	 * @param stateId State identifier.
	 *  
	 * @return The state instance associated with state ID.
	 */
	protected FsmState getState(int stateId) {
		switch (stateId) {
		// The literal 1 must match the ID passed by the InitialState constructor.
		case 1:
			return initialState;
		case ANNOUNCED_STATE_ID:
			return announcedState;
		case STARTED_STATE_ID:
			return startedState;
		case ENDED_STATE_ID:
			return endedState;
		case SHUTDOWN_STATE_ID:
			// SHUTDOWN and FAILED get a new instance on each lookup rather than being pre-built
			// like the other states.
			return new ShutdownState();
		case FAILED_STATE_ID:
			return new FailedState();
		default:
		}
		// An unknown state ID maps to null.
		return null;
	}

    /**
     * Constructor for the GenV session FSM.
     * 
     * @param sContext GenV session context.
     */
    public GenVSessionFsm(GenVSessionContext sContext) {
		// The session context must be set before any state runs, because every entry action logs
		// sContext.sessionId.
		fsmContext.sContext = sContext;
		// and pre-build the states
		initialState = new InitialState();
		announcedState = new AnnouncedState();
		startedState = new StartedState();
		endedState = new EndedState();
    }

    /**
     * Indicate that the session processing has been completed.
     * 
     * @return True if session processing has been completed, false otherwise.
     */
    public boolean isProcessingComplete() {
    	// ENDED, SHUTDOWN and FAILED all count as complete; the owner uses this to decide when to
    	// drop the session.
    	return currentState.getId() == ENDED_STATE_ID ||
    		currentState.getId() == SHUTDOWN_STATE_ID ||
    		currentState.getId() == FAILED_STATE_ID;
    }
}
