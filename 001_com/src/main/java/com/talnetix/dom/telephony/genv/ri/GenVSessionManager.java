package com.talnetix.dom.telephony.genv.ri;

import com.talnetix.dom.telephony.CallEventListener;
import com.talnetix.dom.telephony.MediaSink;
import com.talnetix.dom.telephony.TelephonyProviderException;
import com.talnetix.dom.telephony.voip.ChannelAllocator;
import com.dorlatro.ipc.topic.session.MediaIpcMessage;
import com.dorlatro.ipc.topic.session.SessionIpcMessage;
import com.dorlatro.ipc.topic.session.SessionTopicIpcMessageListenerAdapter;
import com.dorlatro.ipc.topic.session.SessionTopicSeqNoValidator;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GenV Session manager.
 * <p>
 * Encapsulates the reference implementation of the GenesysV session management
 * delegate for a telephony provider.
 */
public class GenVSessionManager extends SessionTopicIpcMessageListenerAdapter {
	private static Logger logger = LoggerFactory.getLogger(
		"com.talnetix.dom.telephony.genv.ri");

	/**
	 * Every public entry point synchronizes on this lock, so the FSMs and maps are only touched by
	 * one thread at a time.
	 */
	private Object requestLock;

	private ChannelAllocator channelAllocator;
	private GenVEventListenerRegistrar eventListenerRegistrar;
	private SessionTopicSeqNoValidator sessionTopicSeqNoValidator;
	private Map<String, GenVSession> sessionIdMap;
	private Map<Integer, GenVSession> channelIdMap;

	/**
	 * Forget recorded session.
	 * 
	 * @param s Recorded session.
	 */
	private void forgetSession(GenVSession s) {
		// release the channel back into the pool
		channelAllocator.putChannel(s.getChannelId());
		// then drop the session from the lookup maps
		sessionIdMap.remove(s.getSessionId());
		// The channel is released before the maps are cleared; the caller holds requestLock, so no
		// new announcement can take the channel in between.
		channelIdMap.remove(s.getChannelId());
	}

	/**
	 * Constructor for the GenV session manager.
	 * 
	 * @param channelAllocator The channel allocator to be used.
	 * @param eventListenerRegistrar The telephony event registrar to be used.
	 */
	public GenVSessionManager(ChannelAllocator channelAllocator,
		GenVEventListenerRegistrar eventListenerRegistrar) {
		logger.info("GenV Session Manager starting ...");
		this.requestLock = new Object();
		this.channelAllocator = channelAllocator;
		this.eventListenerRegistrar = eventListenerRegistrar;
		this.sessionTopicSeqNoValidator = new SessionTopicSeqNoValidator();
		sessionIdMap = new Hashtable<String, GenVSession>();
		channelIdMap = new Hashtable<Integer, GenVSession>();
		logger.info("GenV Session Manager ready");
	}

	/**
	 * Initialise the session manager.
	 * 
	 * @throws TelephonyProviderException On initialisation errors.
	 */
	public void initialise() throws TelephonyProviderException {
		synchronized(requestLock) {
			logger.info("GenV Session Manager initialising ...");
			sessionIdMap.clear();
			channelIdMap.clear();
			logger.info("GenV Session Manager ready");
		}
	}

	/**
	 * Shutdown session manager.
	 * 
	 * This method shuts down all recorded sessions.
	 */
	public void shutdown() {
		synchronized(requestLock) {
			logger.info("GenV Session Manager shutting down ...");
			// shutdown all active recorded sessions and release the channels
			Set<Integer> channelIdSet = channelIdMap.keySet();
			// An explicit iterator is used so the entry can be removed during the loop without a
			// ConcurrentModificationException.
			Iterator<Integer> channelIdIter = channelIdSet.iterator();
			while (channelIdIter.hasNext()) {
				Integer channelId = channelIdIter.next();
				GenVSession s = channelIdMap.get(channelId);
				// Each session is shut down before its channel goes back to the pool, so a channel
				// is never reused while its session is still live.
				s.shutdown();
				channelIdIter.remove();
				sessionIdMap.remove(s.getSessionId());
				// release the channel back into the pool
				channelAllocator.putChannel(channelId);
			}
			logger.info("GenV Session Manager shutdown");
		}
	}

	/**
	 * State of the session manager.
	 * 
	 * @return True if the session manager is in working order, false if the
	 * session manager is in error state.
	 * 
	 * This method may be used for fault detection.
	 */
	public boolean isManagerOk() {
		synchronized(requestLock) {
			return true;
		}
	}

	/**
	 * Add real time call event listener to specified channel.
	 * 
	 * @param monitor The call event listener to be added.
	 * @param channelId Channel to attach the call event listener to.
	 * 
	 * @return Previous call event listener on the channel or null if none.
	 */
    public CallEventListener addCallEventListener(CallEventListener monitor,
    	int channelId) {
		synchronized(requestLock) {
			// update listener registry for the channel and any future sessions
			CallEventListener cel = eventListenerRegistrar.addCallEventListener(
				monitor, channelId);
			// When the registrar returns null, the change is not dispatched to any active session.
			if (cel == null)
				return null;
			// dispatch the listener change to the active session on the channel
			GenVSession s = channelIdMap.get(new Integer(channelId));
			if (s != null) {
	    		s.handleCallListenerJoined(monitor);
			}
			// The returned value is the registrar's result, not the monitor that was passed in.
			return cel;
		}
    }

	/**
	 * Add real time call event listener to all future and currently recorded
	 * sessions.
	 * 
	 * @param monitor The call event listener to be added.
	 * 
	 * @return Previous call event listener or null if none.
	 */
    public CallEventListener addCallEventListener(CallEventListener monitor) {
		synchronized(requestLock) {
			// update listener registry for future sessions
			CallEventListener cel = eventListenerRegistrar.addCallEventListener(
				monitor);
			if (cel == null)
				return null;
			// now dispatch the listener change to all active sessions
			Set<Integer> channelIdSet = channelIdMap.keySet();
			for (Integer channelId : channelIdSet) {
				GenVSession s = channelIdMap.get(channelId);
	    		s.handleCallListenerJoined(monitor);
			}
			return cel;
		}
    }

	/**
	 * Remove a previously added call event listener for the specified channel.
	 * 
	 * @param monitor The call event listener to be removed.
	 * @param channelId Channel of the call event listener to be removed.
	 * 
	 * @return Previous call event listener or null if none.
	 */
    public CallEventListener removeCallEventListener(CallEventListener monitor,
    	int channelId) {
		synchronized(requestLock) {
			GenVSession s = channelIdMap.get(new Integer(channelId));
			if (s != null) {
	    		// The session hears of the departure before the listener is removed from the
	    		// registry.
	    		s.handleCallListenerLeft(monitor);
			}
			return eventListenerRegistrar.removeCallEventListener(monitor,
				channelId);		
		}
    }

	/**
	 * Remove a previously added call event listener for all sessions.
	 * 
	 * @param monitor The call event listener to be removed.
	 * 
	 * @return Previous call event listener or null if none.
	 */
    public CallEventListener removeCallEventListener(CallEventListener monitor) {
		synchronized(requestLock) {
			// now dispatch the listener removal to all active sessions
			Set<Integer> channelIdSet = channelIdMap.keySet();
			for (Integer channelId : channelIdSet) {
				GenVSession s = channelIdMap.get(channelId);
	    		s.handleCallListenerLeft(monitor);
			}
			// and remove the listener from the registry
			return eventListenerRegistrar.removeCallEventListener(monitor);		
		}
    }

    /**
     * Start recording audio for the specified channel.
     * 
     * @param sink Media sink for the call recording.
     * @param channelId Channel to be recorded.
     */
    public void startRecording(MediaSink sink, int channelId) {
		synchronized(requestLock) {
	    	// register the sink, then dispatch to the active session
	    	eventListenerRegistrar.addMediaSink(sink, channelId);
			GenVSession s = channelIdMap.get(new Integer(channelId));
			if (s != null) {
		    	s.startRecording(sink);
			}
		}
    }

    /**
     * Start recording audio for all currently active and future sessions.
     * 
     * @param sink Media sink for the call recording.
     */
    public void startRecording(MediaSink sink) {
		synchronized(requestLock) {
	    	// register the sink for future sessions
	    	eventListenerRegistrar.addMediaSink(sink);
			// now dispatch the recording start to all active sessions
			Set<Integer> channelIdSet = channelIdMap.keySet();
			for (Integer channelId : channelIdSet) {
				GenVSession s = channelIdMap.get(channelId);
		    	s.startRecording(sink);
			}
		}
    }

    /**
     * Stop recording audio for the specified channel.
     * 
     * @param sink Media sink for the call recording to be stopped.
     * @param channelId Channel to be recorded.
     */
    public void stopRecording(MediaSink sink, int channelId) {
		synchronized(requestLock) {
			eventListenerRegistrar.removeMediaSink(sink, channelId);
			GenVSession s = channelIdMap.get(new Integer(channelId));
			if (s != null) {
		    	s.stopRecording(sink);
			}
		}
   }

    /**
     * Stop recording audio for all currently active and future sessions.
     * 
     * @param sink Media sink for the call recording to be stopped.
     */
    public void stopRecording(MediaSink sink) {
		synchronized(requestLock) {
			eventListenerRegistrar.removeMediaSink(sink);
			// now dispatch the recording stop to all active sessions
			Set<Integer> channelIdSet = channelIdMap.keySet();
			for (Integer channelId : channelIdSet) {
				GenVSession s = channelIdMap.get(channelId);
				s.stopRecording(sink);
			}
		}
    }

	/**
	 * Process message from the control channel IPC topic.
	 * 
	 * @param ipcMsg The control channel (session topic) IPC message.
	 */
    public void processIpcMessage(SessionIpcMessage ipcMsg) {
		synchronized(requestLock) {
			// The lookup runs before the switch; for ANNOUNCEMENT the result must be null,
			// otherwise the message is a duplicate.
			GenVSession s = sessionIdMap.get(ipcMsg.sessionId);
			switch (ipcMsg.messageType) {
			case ANNOUNCEMENT:
				// announcement is not valid if the session already exists
				if (s != null) {
					logger.warn(ipcMsg.sessionId +
						": Ignoring session ANNOUNCEMENT - duplicate");
					break;
				}
				// announcement is not valid without session metadata
				if (ipcMsg.messagePayload == null ||
					ipcMsg.messagePayload.length == 0) {
					logger.warn(ipcMsg.sessionId +
						": Ignoring session ANNOUNCEMENT - missing meta data");
					break;
				}
				// do not announce session if all the recording channels are busy
				int channelId = channelAllocator.getChannel();
				// A value of -1 means there is no free channel; this returns rather than breaks,
				// and nothing has been allocated yet.
				if (channelId == -1) {
					logger.warn(ipcMsg.sessionId +
						": Rejecting session, all recording channels are busy");
					return;
				}
				GenVSessionContext sContext = new GenVSessionContext();
				sContext.sessionId = ipcMsg.sessionId;
				sContext.channelId = new Integer(channelId);
				sContext.eventListenerRegistrar = eventListenerRegistrar;
				sContext.sessionTopicSeqNoValidator = sessionTopicSeqNoValidator;
				// The session is only added to the maps after its first message, so a session that
				// finishes or fails on ANNOUNCEMENT is never stored.
				s = new GenVSession(sContext);
				if (logger.isDebugEnabled())
					logger.debug(ipcMsg.sessionId +
						": Start of session processing");
				s.processIpcMessage(ipcMsg);
				// When processing ends on the announcement, the allocated channel is returned
				// through forgetSession here.
				if (s.isProcessingComplete()) {
					if (logger.isDebugEnabled())
						logger.debug(ipcMsg.sessionId +
							": End of session processing");
					forgetSession(s);
				} else {
					sessionIdMap.put(s.getSessionId(), s);
					channelIdMap.put(s.getChannelId(), s);
				}
				break;
			// START has no payload check, unlike UPDATE and END.
			case START:
				if (s != null) {
					s.processIpcMessage(ipcMsg);
					if (s.isProcessingComplete()) {
						if (logger.isDebugEnabled())
							logger.debug(ipcMsg.sessionId +
								": End of session processing");
						forgetSession(s);
					}
				}
				break;
			case UPDATE:
				if (s != null) {
					// update is not valid without session metadata
					if (ipcMsg.messagePayload == null ||
						ipcMsg.messagePayload.length == 0) {
						logger.warn(ipcMsg.sessionId +
							": Ignoring session UPDATE - missing meta data");
						break;
					}
					s.processIpcMessage(ipcMsg);
					if (s.isProcessingComplete()) {
						if (logger.isDebugEnabled())
							logger.debug(ipcMsg.sessionId +
								": End of session processing");
						forgetSession(s);
					}
				}
				break;
			case END:
				if (s != null) {
					// end is not valid without session metadata
					if (ipcMsg.messagePayload == null ||
						ipcMsg.messagePayload.length == 0) {
						logger.warn(ipcMsg.sessionId +
							": Ignoring session END - missing meta data");
						break;
					}
					// END always forgets the session, whatever the FSM outcome, because ENDED and
					// FAILED both count as complete.
					s.processIpcMessage(ipcMsg);
					if (logger.isDebugEnabled())
						logger.debug(ipcMsg.sessionId +
							": End of session processing");
					forgetSession(s);
				}
				break;
			// Sessions exist only in memory, so a RESUMPTION cannot be matched to anything and is
			// only logged.
			case RESUMPTION:
				// we cannot resume a session we've not been notified about
				logger.warn(ipcMsg.sessionId +
					": Unexpected RESUMPTION message");
				break;
			default:
				break;
			}
		}
    }

	/**
	 * Process message from the session-specific IPC topic.
	 * 
	 * @param ipcMsg The session IPC message.
	 */
    public void processIpcMessage(MediaIpcMessage ipcMsg) {
		synchronized(requestLock) {
			// ignore IPC messages related to sessions not announced before
			GenVSession s = sessionIdMap.get(ipcMsg.sessionId);
			// Media messages for unknown or already forgotten session IDs are dropped without
			// logging.
			if (s != null) {
				s.processIpcMessage(ipcMsg);
				if (s.isProcessingComplete()) {
					if (logger.isDebugEnabled())
						logger.debug(ipcMsg.sessionId +
							": End of session processing");
					forgetSession(s);
				}
			}
		}
    }
}
