package com.talnetix.dom.telephony.genv.ri;

import com.dorlatro.fsm.FsmContext;
import com.dorlatro.metadata.SessionMetaData;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * GenV session FSM context.
 * <p>
 * Encapsulates run-time data available to all states in the state machine.
 */
public class GenVSessionFsmContext extends FsmContext<GenVSessionFsm> {
	/**
	 * This is set by the FSM constructor right after the context is created, so it is null only
	 * during construction.
	 */
	public GenVSessionContext sContext = null;
	// session level meta data
	public SessionMetaData sessionMetaData = null;
	/**
	 * Both of these start at zero and false and are filled in by the actions as the session
	 * progresses.
	 */
	public long sessionTime = 0L;
	public boolean callStarted = false;
	// session level media streams in use
	public Map<Integer, GenVAudioStream> sessionAudioStreamMap =
		new Hashtable<Integer, GenVAudioStream>();
	/**
	 * The audio streams are held both keyed by integer in the map and in this ordered vector.
	 */
	public Vector<GenVAudioStream> recorderAudioStreamVector = 
		new Vector<GenVAudioStream>();
	public List<Integer> dataStreamList = new LinkedList<Integer>();

	/**
     * Constructor for the GenV session FSM context.
     * 
	 * @param fsm The FSM instance for which the FSM context is maintained.
	 */
	public GenVSessionFsmContext(GenVSessionFsm fsm) {
		super(fsm);
	}
}
