/*
 * Per-channel record for one ISDN handle. It holds the current call's reference, raw and mapped
 * CLIs and call type, the bound media processor, the current state object, timers keyed by id, and
 * a queue of deferred events. States read and write these fields through the accessors and switch
 * the state with setState. Incoming events and timeouts are forwarded to whichever state is
 * current.
 */
package com.talnetix.dom.telephony.isdn.zap;

import com.talnetix.base.audio.MediaFormat;
import com.talnetix.tech.timer.SafeTimerTask;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;

class IsdnChannel {
	private int handle;
	/**
	 * The call reference is taken from the RING event and reset to 0 by IdleState.
	 */
	private int cref;
    private String rawFromCli;
    private String rawToCli;
    private String mapFromCli;
    private String mapToCli;
    private int callType;

	private MediaFormat mediaFormat;
	private MediaProcessor medpro;
	private ChannelBaseState state;
	private Hashtable timers;
	private LinkedList chEventQueue;
	
	public IsdnChannel(int handle, MediaFormat mediaFormat) {
		this.handle = handle;
		this.cref = 0;
		
		rawFromCli = "";
		rawToCli = "";
		mapFromCli = "";
		mapToCli = "";
		callType = 1;
		
		this.mediaFormat = mediaFormat;
		medpro = null;
		// Each channel starts in IdleState, but that state's onEntry is not run here.
		state = new IdleState(this);
		timers = new Hashtable();
		chEventQueue = new LinkedList();
	}
	
	public int getHandle() {
		return handle;
	}
	
	public int getCref() {
		return cref;
	}
	
	public void setCref(int cref) {
		this.cref = cref;
	}
	
    public String getRawFromCli() {
    	return rawFromCli;
    }
    
    public void setRawFromCli(String rawFromCli) {
    	this.rawFromCli = rawFromCli;
    }
    
    public String getRawToCli() {
    	return rawToCli;
    }
    
    public void setRawToCli(String rawToCli) {
    	this.rawToCli = rawToCli;
    }
    
    public String getMapFromCli() {
    	return mapFromCli;
    }
    
    public void setMapFromCli(String mapFromCli) {
    	this.mapFromCli = mapFromCli;
    }
    
    public String getMapToCli() {
    	return mapToCli;
    }
    
    public void setMapToCli(String mapToCli) {
    	this.mapToCli = mapToCli;
    }
    
    public int getCallType() {
    	return callType;
    }
    
    public void setCallType(int callType) {
    	this.callType = callType;
    }
	
	public MediaFormat getMediaFormat() {
		return mediaFormat;
	}
	
	public MediaProcessor getMediaProcessor() {
		return medpro;
	}
	
	public void setMediaProcessor(MediaProcessor medpro) {
		this.medpro = medpro;
	}

	public ChannelBaseState getState() {
		return state;
	}

	public void setState(ChannelBaseState state) {
		this.state = state;
	}
	
	public short getStateId() {
		return state.getStateId();
	}

	public int getChannelId() {
		// The channel id comes from the bound media processor, so it is -1 while none is bound,
		// such as before the first RING is accepted.
		return medpro == null ? -1 : medpro.getChannelId();
	}
	
	public void handleEvent(CallEvent event) {
		// Events are ignored while no state is set.
		if (state != null) state.handleEvent(event);
	}
	
	protected SafeTimerTask getTimer(short timerId) {
		// Timers are keyed by a boxed Short id. Adding under an existing id replaces the earlier
		// task, and a missing id returns null.
		if (timers.containsKey(new Short(timerId))) {
			return (SafeTimerTask)timers.get(new Short(timerId));
		}
		return null;
	}
	
	protected void addTimer(SafeTimerTask task, short timerId) {
		timers.put(new Short(timerId), task);
	}

	protected void removeTimer(short timerId) {
		timers.remove(new Short(timerId));
	}	
	
	protected void handleTimeout(short timerId) {
		if (state != null) state.handleTimeout(timerId);
		
		// The timer entry is removed only after the state has handled the timeout, so the state
		// can still look the timer up through getTimer.
		removeTimer(timerId);
	}
	
	protected void cancelAllTimers() {
		Enumeration e = timers.keys();
		while (e.hasMoreElements()) {
			Short element = (Short)e.nextElement();
			((SafeTimerTask)timers.get(element)).cancel();
			removeTimer(element);
		}
	}
	
	/**
	 * Returns the live list itself; states iterate over it and remove entries from it directly.
	 */
	protected LinkedList getChEventQueue() {
		return chEventQueue;
	}
	
	protected void addEvent(CallEvent event) {
		chEventQueue.add(event);
	}
}
