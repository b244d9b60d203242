package com.talnetix.dom.telephony.voip.passive;

import com.talnetix.base.audio.MediaFormat;
import com.talnetix.base.settings.SignallingIDMap;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.telephony.TelephonyProviderConstants;
import com.talnetix.dom.telephony.voip.ChannelAllocator;
import com.talnetix.dom.telephony.voip.EventListenerRegistrar;
import com.talnetix.dom.telephony.voip.MediaProcessorPool;
import com.talnetix.dom.telephony.voip.medpro.RtpEventListener;
import com.talnetix.dom.telephony.voip.medpro.RtpMediaFormats;
import com.talnetix.dom.telephony.voip.medpro.RtpPacketListener;
import com.talnetix.dom.telephony.voip.medpro.RtpStream;
import com.talnetix.dom.telephony.voip.medpro.RtpStreamMediaProcessor;
import com.talnetix.dom.telephony.voip.medpro.UnknownMediaFormat;
import com.dorlatro.protocol.mpt.Mpt1237Address;
import com.dorlatro.protocol.omni.OmniException;
import com.dorlatro.protocol.omni.rtp.OmniRtpElementType;
import com.dorlatro.protocol.omni.rtp.OmniRtpExtension;
import com.dorlatro.protocol.omni.rtp.OmniRtpRadioCallInfo;
import com.dorlatro.protocol.rtp.RtpException;
import com.dorlatro.protocol.rtp.RtpNamedEvent;
import com.dorlatro.protocol.rtp.RtpNamedEventDetector;
import com.dorlatro.protocol.rtp.RtpPacket;

import java.net.InetSocketAddress;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracks one passively observed RTP stream; it waits idle until the first usable media packet,
 * then takes a channel and media processor and records until the stream stays quiet for voxTimeout
 * ms.
 */
public class RtpCall implements RtpPacketListener, RtpEventListener {
	public RtpCall(ChannelAllocator channelAllocator,
	               MediaProcessorPool medproPool, int callType,
	               InetSocketAddress rtpAddress, long voxTimeout,
	               int eventsPayloadType, int namedEventPayloadType,
	               int toneEventPayloadType) {
        this.channelAllocator = channelAllocator;
        this.medproPool = medproPool;
        channelId = -1;
        this.callType = callType;
        this.voxTimeout = voxTimeout;
		this.eventsPayloadType = eventsPayloadType;
		this.namedEventPayloadType = namedEventPayloadType;
		this.toneEventPayloadType = toneEventPayloadType;
		mediaProcessor = null;
		// callType 2 watches an incoming stream and 3 an outgoing one; any other value leaves
		// rtpStream null and the setListener call below fails.
		switch(this.callType)
		{
			case 2: // incoming call
				rtpStream = new RtpStream(medproPool.getNetworkConnector(), rtpAddress, RtpStream.RX);
				break;
			case 3: // outgoing call
				rtpStream = new RtpStream(medproPool.getNetworkConnector(), rtpAddress, RtpStream.TX);
				break;
		} // switch
		eventDetector = null;
		eventSeqNo = -1;
		dtmfCache = null;
		selcalCache = null;
		fsm = new FSM();
		// The FSM is built before the stream starts, so the first packet always finds IdleState
		// ready with a fresh event detector.
		rtpStream.setListener(this);
		rtpStream.startProcessing();
		if(logger.isDebugEnabled())
		{
			switch(this.callType)
			{
				case 2:
					logger.debug("Incoming RTP Call created, call-id: " + getCallId());
					break;
				case 3:
					logger.debug("Outgoing RTP Call created, call-id: " + getCallId());
					break;
			} // switch
		} // if
	} // RtpCall
	
	public String getCallId() {
	    return rtpStream.getStreamId();
	} // getCallId
	
	public int getChannelId() {
	    return channelId;
	} // getChannelId
	
	public void shutdown() {
	    rtpStream.stopProcessing();
	    fsm.shutdown();
	} // shutdown
	
	// RtpPacketListener interface
	public void handleRtpPacket(RtpPacket packet, InetSocketAddress fromAddress, 
			InetSocketAddress toAddress) {
		fsm.handleRtpPacket(packet, fromAddress, toAddress);
	} // handleRtpPacket
	
	// RtpEventListener interface
	public void handleRtpEvent(RtpPacket packet) {
		fsm.handleRtpEvent(packet);
	} // handleRtpEvent
	
	public void handleTimerTick(long period) {
		fsm.handleTimerTick(period);
	} // handleTimerTick
		
	static private Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.sniffer");
	
	private class State {
		public static final int IDLE_STATE = 1;
		public static final int ACTIVE_STATE = 2;
		
		public State(int stateId) {
			this.stateId = stateId;
			this.nextStateId = 0;
			this.timePeriod = 0;
		} // State
		
		public int getStateId() {
			return stateId;
		} // getStateId
		
		public int getNextStateId() {
			return nextStateId;
		} // getNextStateId

		public void onEntry() {
			
		} // onEntry
		
		public void onExit() {
			
		} // onExit
		
		public boolean handleRtpPacket(RtpPacket packet, InetSocketAddress fromAddress, 
				InetSocketAddress toAddress) {
			return false;
		} // handleRtpPacket
		
		public boolean handleRtpEvent(RtpPacket packet) {
			return false;
		} // handleRtpEvent
		
		public boolean handleTimerTick(long period) {
			timePeriod += period;
			return false;
		} // handleTimerTick
		
		protected int stateId;
		protected int nextStateId;
		protected long timePeriod;
	} // State
	
	private class IdleState extends State {
		public IdleState(){
			super(IDLE_STATE);
		} // IdleState
		
		public void onEntry() {
			if(logger.isDebugEnabled())
			{
				logger.debug("RTP Call " + getCallId() + " entering IDLE state");
			}
			// Entering IDLE resets the stream and event state, so digits from an earlier call
			// never leak into the next one.
			rtpStream.reset();
			eventDetector =  new RtpNamedEventDetector();
			eventSeqNo = eventDetector.getEventSeqNo();
			dtmfCache = null;
			selcalCache = null;
		} // onEntry
		
		public void onExit() {
			if(logger.isDebugEnabled())
			{
				logger.debug("RTP Call " + getCallId() + " leaving IDLE state");
			}
			// Once active, the media processor drains the stream, so this call stops getting
			// per-packet notifications.
			rtpStream.setNotifyListener(false);
		} // onExit
		
		public boolean handleRtpPacket(RtpPacket packet, InetSocketAddress fromAddress, 
				InetSocketAddress toAddress)
		{
			// The packet is peeked rather than taken so that, when recording starts, the media
			// processor still receives it from the stream.
			RtpPacket rtpPacket = null;
			try {
				rtpPacket = rtpStream.peekPacket();
			} catch (RtpException e) {
				rtpStream.reset();
				return false;
			} // try
			// An empty queue or a bad peek resets the stream, and the call stays idle.
			if(rtpPacket == null)
			{
				rtpStream.reset();
				return false;
			} // if
			
			boolean discardPacket = false;
			
			if(rtpPacket.getPayloadType() == namedEventPayloadType) {
				try {
					eventDetector.processEvent(rtpPacket);
					// Events are accepted only when the detector's sequence number has advanced,
					// so a repeated event packet does not add its digits again.
					if(eventSeqNo < eventDetector.getEventSeqNo()) {
						List<RtpNamedEvent> rtpEventList = eventDetector.getLastEventList();
						for(RtpNamedEvent rtpEvent : rtpEventList) {
							if(rtpEvent.isDtmfDigit()) {
								String digits = Character.toString(rtpEvent.getDtmfDigit());
								// DTMF and SELCAL characters seen before any media are kept here
								// and sent once recording starts.
								if(dtmfCache == null) {
									dtmfCache = digits;
								} else {
									dtmfCache = dtmfCache + digits;
								} // if
								if(logger.isDebugEnabled()) {
									logger.debug("RTP Call " + getCallId() + " DTMF cache: " + dtmfCache);
								} // if
							} else if(rtpEvent.isSelcalChar()) {
								String digits = Character.toString(rtpEvent.getSelcalChar());
								if(selcalCache == null) {
									selcalCache = digits;
								} else {
									selcalCache = selcalCache + digits;
								} // if
								if(logger.isDebugEnabled()) {
									logger.debug("RTP Call " + getCallId() + " SELCAL cache: " + selcalCache);
								} // if
							} // if
						} // for
						eventSeqNo = eventDetector.getEventSeqNo();
					} // if
				} catch (RtpException e) {
					logger.error("RTP event detector", e);
				} // try
				discardPacket = true;
			} else if(rtpPacket.getPayloadType() == toneEventPayloadType) {
				discardPacket = true;
			} else if(rtpPacket.getPayloadType() == eventsPayloadType) {
				discardPacket = true;
			} // if
			
			// A packet with no payload cannot fix the media format, so it is dropped like an event
			// packet.
			if(rtpPacket.getPayload() == null || rtpPacket.getPayload().length <= 0) {
				discardPacket = true;
			} // if
			
			if(discardPacket) {
				// discard and remove packet from the queue
				try {
					rtpStream.getPacket();
				} catch (RtpException e) {
					// ignore, the packet was just peeked
				} // try
				// Notification is switched back on so the next packet is offered to IDLE again.
				rtpStream.setNotifyListener(true);
				return false;
			} // if
			
			MediaFormat mediaFormat = RtpMediaFormats.get(rtpPacket.getPayloadType());
			// A payload type with no known format resets the stream instead of recording audio
			// that cannot be decoded.
			if(mediaFormat instanceof UnknownMediaFormat)
			{
				rtpStream.reset();
				return false;
			} // if
			
			channelId = channelAllocator.getChannel();
			// With no free channel the packet stays queued and the call stays idle, so a later
			// packet tries again.
			if(channelId == -1)
			{
				logger.warn("RTP Call " + getCallId() + " will not be recorded, all recording channels are in use");
				return false;
			} // if
			
			mediaProcessor = (RtpStreamMediaProcessor) medproPool.getMediaProcessor(channelId);
			if(mediaProcessor == null)
			{
				logger.error("RTP Call " + getCallId() + " will not be recorded, all media processors are busy");
				// The channel is returned so that a missing media processor does not use it up.
				channelAllocator.putChannel(channelId);
				channelId = -1;
				return false;
			} // if

			long timeNow = System.currentTimeMillis();
			EventListenerRegistrar.getInstance().notifyNewCall(timeNow, channelId);
			SignallingIDMap idMap = EmbeddedDB.getInstance().getSignallingIDMap();
			
			String rawFromCli = null;
			String rawToCli = null;
			boolean useDefaultIds = true;
			// Omnitronics RTP header extension
			if(rtpPacket.getExtensionId() == OmniRtpExtension.EXTENSION_ID) {
				OmniRtpExtension rtpExtension = null;
				try {
					// The extension bytes come from the packet given to the listener, not from the
					// peeked rtpPacket.
					rtpExtension = new OmniRtpExtension(packet.getExtension());
					OmniRtpElementType elementType = rtpExtension.getElementType();
					switch(elementType) {
						case RADIO_CALL_INFO: {
							OmniRtpRadioCallInfo radioCallInfo = new OmniRtpRadioCallInfo(packet.getExtension());
							switch(radioCallInfo.getCallType()) {
								case ALL:
									EventListenerRegistrar.getInstance().notifyCallType(timeNow, channelId, TelephonyProviderConstants.BROADCAST_CALL);
									break;
								case GROUP:
									EventListenerRegistrar.getInstance().notifyCallType(timeNow, channelId, TelephonyProviderConstants.MULTICAST_CALL);
									break;
							} // switch
							Mpt1237Address mptAddress = radioCallInfo.getSourceId().getMpt1237Address();
							// The ids are formed as ident-prefix, for example ident 12 and prefix
							// 3 give "12-3".
							rawFromCli = mptAddress.getIdent() + "-" + mptAddress.getPrefix();
							mptAddress = radioCallInfo.getDestinationId().getMpt1237Address();
							rawToCli = mptAddress.getIdent() + "-" + mptAddress.getPrefix();
							useDefaultIds = false;
							break;
						}
					} // switch
				} catch (OmniException e) {
					logger.warn("Bad Omnitronics extension in RTP packet", e);
				} // try
			} // if
			
			// Without radio info the remote side is ip:port and the local side is the stream id;
			// which is "from" depends on the direction.
			if(useDefaultIds) {
				switch(callType)
				{
					case 2:
						rawFromCli = fromAddress.getAddress().getHostAddress() + ":" + fromAddress.getPort();
						rawToCli = rtpStream.getStreamId();
						break;
					case 3:
						rawFromCli = rtpStream.getStreamId();
						rawToCli = toAddress.getAddress().getHostAddress() + ":" + toAddress.getPort();
						break;
				} // switch
			} // if
			
			String mapFromCli = idMap.getMappedSignallingID(rawFromCli);
			String mapToCli = idMap.getMappedSignallingID(rawToCli);
			EventListenerRegistrar.getInstance().notifyCLI(timeNow, channelId, 
					rawFromCli, rawToCli, mapFromCli, mapToCli, callType);
			
			if(dtmfCache != null) {
				EventListenerRegistrar.getInstance().notifyDTMF(timeNow, channelId, dtmfCache);
				dtmfCache = null;
				if(logger.isDebugEnabled()) {
					logger.debug("RTP Call " + getCallId() + " DTMF cache cleared");
				} // if
			} // if
			
			if(selcalCache != null) {
				// SELCAL characters are sent through the same DTMF notification.
				EventListenerRegistrar.getInstance().notifyDTMF(timeNow, channelId, selcalCache);
				selcalCache = null;
				if(logger.isDebugEnabled()) {
					logger.debug("RTP Call " + getCallId() + " SELCAL cache cleared");
				} // if
			} // if

			// The listener is set before processing starts so events from the first packets reach
			// ACTIVE.
			mediaProcessor.setEventListener(RtpCall.this);
			mediaProcessor.setStream(rtpStream, eventsPayloadType, namedEventPayloadType, 
					toneEventPayloadType);
			
		    mediaProcessor.startProcessing();
	        nextStateId = ACTIVE_STATE;
	        return true;
		} // handleRtpPacket
		
		public boolean handleTimerTick(long period) {
			return false;
		} // handleTimerTick
	} // IdleState

	private class ActiveState extends State {
		public ActiveState(){
			super(ACTIVE_STATE);
		} // ActiveState
		
		public void onEntry() {
			if(logger.isDebugEnabled())
			{
				logger.debug("RTP Call " + getCallId() + " entering ACTIVE state");
			}
		} // onEntry
		
		public void onExit() {
			if(logger.isDebugEnabled())
			{
				logger.debug("RTP Call " + getCallId() + " leaving ACTIVE state");
			} // if
			
			// Leaving ACTIVE stops the processor before the channel and processor go back to their
			// pools; channelId is set to -1 last because the completion notice still needs it.
			mediaProcessor.stopProcessing();
			mediaProcessor.setEventListener(null);
			EventListenerRegistrar.getInstance().notifyCallComplete(System.currentTimeMillis(), channelId);
			channelAllocator.putChannel(channelId);
			medproPool.releaseMediaProcessor(channelId);
			channelId = -1;
		} // onExit
		
		public boolean handleRtpPacket(RtpPacket packet, InetSocketAddress fromAddress, 
				InetSocketAddress toAddress) {
			return false;
		} // handleRtpPacket
		
		public boolean handleRtpEvent(RtpPacket packet) {
	        // During recording, events come from the media processor instead of the stream; each
	        // new batch is sent right away as one string.
	        if(packet.getPayloadType() == namedEventPayloadType) {
	            try {
	            	eventDetector.processEvent(packet);
	            	if(eventSeqNo < eventDetector.getEventSeqNo()) {
	            		String digits = null;
	            		List<RtpNamedEvent> rtpEventList = eventDetector.getLastEventList();
	            		for(RtpNamedEvent rtpEvent : rtpEventList) {
	            			if(rtpEvent.isDtmfDigit()) {
	            				if(digits == null) {
	            					digits = Character.toString(rtpEvent.getDtmfDigit());
	            				} else {
	            					digits = digits + Character.toString(rtpEvent.getDtmfDigit());
	            				} // if
		            		} else if(rtpEvent.isSelcalChar()) {
	            				if(digits == null) {
	            					digits = Character.toString(rtpEvent.getSelcalChar());
	            				} else {
	            					digits = digits + Character.toString(rtpEvent.getSelcalChar());
	            				} // if
	            			} // if
	            		} // for
	            		if(digits != null) {
	    	    			EventListenerRegistrar.getInstance().notifyDTMF(System.currentTimeMillis(), channelId, digits);
	            		} // if
	            		eventSeqNo = eventDetector.getEventSeqNo();
	            	} // if
	            } catch (RtpException e) {
	            	logger.error("RTP event detector", e);
	            } // try
	        } else if(packet.getPayloadType() == toneEventPayloadType) {
                // discard
	        } else if(packet.getPayloadType() == eventsPayloadType) {
                // discard            
	        } // if
	        return false;
		} // handleRtpEvent
		
		public boolean handleTimerTick(long period) {
			timePeriod += period;
			// Any non-quiet tick restarts the silence count, so only voxTimeout ms of continuous
			// quiet ends the recording.
			if(!mediaProcessor.isQuiet()) {
				timePeriod = 0;
				return false;
			} // if
			if(timePeriod >= voxTimeout) {
				if(logger.isDebugEnabled()) {
					logger.debug("RTP Call " + getCallId() + " ending recording, no RTP packets for " + 
								 timePeriod + "ms");
				} // if
				nextStateId = IDLE_STATE;
				return true;
			} // if
			return false;
		} // handleTimerTick
	} // ActiveState
	
	/**
	 * Runs the call's state machine; a handler that returns true moves it to that state's
	 * nextStateId.
	 */
	private class FSM {
		public FSM() {
			currentState = new IdleState();
			currentState.onEntry();
			firstTick = true;
		} // FSM
		
		public void handleRtpPacket(RtpPacket packet, InetSocketAddress fromAddress, 
				InetSocketAddress toAddress) {
			boolean doneProcessing = currentState.handleRtpPacket(packet, fromAddress, toAddress);
			if(doneProcessing) {
				setState(currentState.getNextStateId());
			} // if
		} // handleRtpPacket
		
		public void handleRtpEvent(RtpPacket packet) {
			boolean doneProcessing = currentState.handleRtpEvent(packet);
			if(doneProcessing) {
				setState(currentState.getNextStateId());
			} // if
		} // handleRtpEvent

		/**
		 * The tick after start or after any state change is skipped, so a partly elapsed period
		 * never counts toward the timeout.
		 */
		public void handleTimerTick(long period) {
			// Discard first tick received after processing has started
			if(firstTick)
			{
				firstTick = false;
			} else {
				boolean doneProcessing = currentState.handleTimerTick(period);
				if(doneProcessing) {
					setState(currentState.getNextStateId());
					firstTick = true;
				} // if
			} // if				
		} // handleTimerTick
				
		public void shutdown() {
			// Shutting down from ACTIVE runs its onExit, which frees the channel and processor.
			if(currentState.getStateId() != State.IDLE_STATE)
			{
				setState(State.IDLE_STATE);
			} // if
		} // shutdown
		
		private void setState(int stateId) {
			// The old state exits before the new one is built and entered, so resources go back
			// before IDLE resets the stream.
			currentState.onExit();
			switch(stateId) {
				case State.IDLE_STATE:
	                currentState = new IdleState();
	                break;
	            case State.ACTIVE_STATE:
	                currentState = new ActiveState();
	                break;
			} // switch
			currentState.onEntry();
		} // setState
		
		private State currentState;
		private boolean firstTick;
	} // FSM

	private ChannelAllocator channelAllocator;
	private MediaProcessorPool medproPool;
	private int channelId;
	private int callType;
	private long voxTimeout;  
	private int eventsPayloadType;
	private int namedEventPayloadType;
	private int toneEventPayloadType;
	private RtpNamedEventDetector eventDetector;
	private int eventSeqNo;
	private String dtmfCache;
	private String selcalCache;
	private RtpStream rtpStream;
	private RtpStreamMediaProcessor mediaProcessor;
	private FSM fsm;
} // RtpCall
