package com.talnetix.dom.telephony.voip.active;

import com.talnetix.base.audio.MediaFormat;
import com.talnetix.base.settings.InternalDialPlan;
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
import com.dorlatro.protocol.hdap.rtp.HdapRtpCallType;
import com.dorlatro.protocol.hdap.rtp.HdapRtpException;
import com.dorlatro.protocol.hdap.rtp.HdapRtpExtension;
import com.dorlatro.protocol.mpt.Mpt1237Address;
import com.dorlatro.protocol.rtp.RtpException;
import com.dorlatro.protocol.rtp.RtpNamedEvent;
import com.dorlatro.protocol.rtp.RtpNamedEventDetector;
import com.dorlatro.protocol.rtp.RtpPacket;

import java.net.InetSocketAddress;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Records one RTP stream as a call: IDLE waits for the first recordable media packet, ACTIVE feeds
 * a media processor until the stream ends or goes quiet, then returns to IDLE and reuses the same
 * stream.
 */
class RtpStreamCall implements RtpPacketListener, RtpEventListener {
	private ChannelAllocator channelAllocator;
	private MediaProcessorPool medproPool;
	private int channelId;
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
	
	public RtpStreamCall(
			ChannelAllocator channelAllocator,
			MediaProcessorPool medproPool,
			InetSocketAddress rtpAddress,
			long voxTimeout,
			int eventsPayloadType,
			int namedEventPayloadType,
			int toneEventPayloadType) {
		this.channelAllocator = channelAllocator;
		this.medproPool = medproPool;
		// -1 means no recording channel is held; every path that gives a channel back sets it to
		// -1 again.
		this.channelId = -1;
		this.voxTimeout = voxTimeout;
		this.eventsPayloadType = eventsPayloadType;
		this.namedEventPayloadType = namedEventPayloadType;
		this.toneEventPayloadType = toneEventPayloadType;
		this.mediaProcessor = null;
		// The stream is created before the FSM, because IdleState.onEntry in the FSM constructor
		// resets it; moving this line below the FSM would call reset on a null stream.
		this.rtpStream = new RtpStream(medproPool.getNetworkConnector(), rtpAddress, RtpStream.RX);
		this.eventDetector = null;
		// Replaced with the detector's own count in IdleState.onEntry; only a higher detector
		// count is treated as new events.
		this.eventSeqNo = -1;
		this.dtmfCache = null;
		this.selcalCache = null;

		// initialise finite state machine
		this.fsm = new FSM();
		
		// start processing RTP packets
		this.rtpStream.setListener(this);
		// Processing starts only after the FSM and listener exist, so the first packet
		// notification always finds an IDLE state to handle it.
		this.rtpStream.startProcessing();
		
		if (logger.isDebugEnabled()) {
			logger.debug("Incoming RTP Stream Call created, call-id: " + getCallId());
		}
	}
	
	public String getCallId() {
		return this.rtpStream.getStreamId();
	}
	
	public int getChannelId() {
		return this.channelId;
	}
	
	/**
	 * Stops packet delivery first, so no packet can move the FSM back to ACTIVE while shutdown
	 * returns it to IDLE.
	 */
	public void shutdown() {
		this.rtpStream.stopProcessing();
		this.fsm.shutdown();
	}
	
	@Override
	public void handleRtpPacket(
			RtpPacket packet,
			InetSocketAddress fromAddress,
			InetSocketAddress toAddress) {
		this.fsm.handleRtpPacket(packet, fromAddress, toAddress);
	}
	
	@Override
	public void handleRtpEvent(RtpPacket packet) {
		this.fsm.handleRtpEvent(packet);
	}
	
	public void handleTimerTick(long period) {
		this.fsm.handleTimerTick(period);
	}	
	
	/**
	 * Base state: every handler ignores its event and returns false, so a subclass overrides only
	 * what it reacts to. A handler that returns true must set nextStateId first.
	 */
	private class State {
		public static final int IDLE_STATE = 1;
		public static final int ACTIVE_STATE = 2;
		
		protected int stateId;
		protected int nextStateId;
		protected long timePeriod;
		
		public State(int stateId) {
			this.stateId = stateId;
			this.nextStateId = 0;
			this.timePeriod = 0;
		}
		
		/**
		 * Returns the state id of this state.
		 * 
		 * @return The state id.
		 */
		public int getStateId() {
			return this.stateId;
		}
		
		/**
		 * Returns the state id of the next state to be transitioned to. The
		 * value returned by this method is only valid when an event handler
		 * has signalled that the FSM should transition from the current state
		 * to the next state.
		 * 
		 * @return The state id.
		 */
		public int getNextStateId() {
			return this.nextStateId;
		}
		
		/**
		 * State entry event handler.
		 */
		public void onEntry() {
			// do nothing
		}
		
		/**
		 * State exit event handler.
		 */
		public void onExit() {
			// do nothing
		}
		
		/**
		 * RTP packet event handler. This method is called when a new RTP packet
		 * is received on the RTP stream associated with this call. 
		 * 
		 * @param packet The RTP packet.
		 * @param fromAddress The source address of the RTP packet.
		 * @param toAddress The destination address of the RTP packet.
		 * @return <code>true</code> if the FSM should transition from this
		 * state, otherwise <code>false</code>.
		 */
		public boolean handleRtpPacket(
				RtpPacket packet,
				InetSocketAddress fromAddress,
				InetSocketAddress toAddress) {
			// do nothing
			return false;
		}
		
		/**
		 * RTP event packet event handler. This method is called when a new RTP
		 * event packet is received on the RTP stream associated with this call.
		 * 
		 * @param packet The RTP event packet.
		 * @return <code>true</code> if the FSM should transition from this
		 * state, otherwise <code>false</code>.
		 */
		public boolean handleRtpEvent(RtpPacket packet) {
			// do nothing
			return false;
		}
		
		/**
		 * Timer tick event handler. This method is called periodically.
		 * 
		 * @param period The tick period in milliseconds.
		 * @return <code>true</code> if the FSM should transition from this
		 * state, otherwise <code>false</code>.
		 */
		public boolean handleTimerTick(long period) {
			// keep track of time
			this.timePeriod += period;
			
			// prevent FSM from transitioning out of this state immediately
			return false;
		}
	}
	
	/**
	 * Waits for the first packet that can start a recording. Event packets before it are queued as
	 * digits and reported once the call starts.
	 */
	private class IdleState extends State {
		/**
		 * Creates and initialises a new IdleState object.
		 */
		public IdleState() {
			super(State.IDLE_STATE);
		}
		
		@Override
		public void onEntry() {
			if (logger.isDebugEnabled()) {
				logger.debug("RTP Stream Call " + getCallId() + " entering IDLE state");
			}
			
			// reset RTP stream packet processing
			RtpStreamCall.this.rtpStream.reset();
			
			// reset named event detector
			RtpStreamCall.this.eventDetector = new RtpNamedEventDetector();
			// The new detector starts at its own count, so events of the previous call can never
			// look new.
			RtpStreamCall.this.eventSeqNo = RtpStreamCall.this.eventDetector.getEventSeqNo();
			
			// clear digit caches
			RtpStreamCall.this.dtmfCache = null;
			RtpStreamCall.this.selcalCache = null;
		}		

		@Override
		public void onExit() {
			if (logger.isDebugEnabled()) {
				logger.debug("RTP Stream Call " + getCallId() + " leaving IDLE state");
			}
		}

		@Override
		public boolean handleRtpPacket(RtpPacket packet, InetSocketAddress fromAddress,
				InetSocketAddress toAddress) {
			// The packet passed in is not used; the head of the stream queue is read instead,
			// because a dropped event packet must be removed from that same queue.
			RtpPacket rtpPacket = null;
			try {
				// peek the first packet in the RTP stream
				rtpPacket = RtpStreamCall.this.rtpStream.peekPacket();
				
			} catch (RtpException e) {
				// cannot peek the packet - reset the RTP stream
				RtpStreamCall.this.rtpStream.reset();	
				// Returning false keeps the FSM in IDLE; the reset stream waits for further
				// packets.
				return false;
			}
			
			if (rtpPacket == null) {
				// no packet available - reset the RTP stream
				RtpStreamCall.this.rtpStream.reset();	
				return false;
			}
			
			// check if packet should be processed / discarded 
			boolean discardPacket = false;
			
			// Named event packets never start a call. Their digits are cached, and the packet is
			// taken off the queue so the next packet can be inspected.
			if (rtpPacket.getPayloadType() == RtpStreamCall.this.namedEventPayloadType) {
				// this packet should be processed by the RTP event detector and discarded
				try {
					// pass this packet to the RTP event detector
					RtpStreamCall.this.eventDetector.processEvent(rtpPacket);
					
					// check if RTP event detector has new events
					if (RtpStreamCall.this.eventSeqNo < RtpStreamCall.this.eventDetector.getEventSeqNo()) {
						// get last RTP event list and update digit caches
						List<RtpNamedEvent> rtpEventList = RtpStreamCall.this.eventDetector.getLastEventList();
						for (RtpNamedEvent rtpEvent : rtpEventList) {
							if (rtpEvent.isDtmfDigit()) {
								// cache this DTMF digit
								String digits = Character.toString(rtpEvent.getDtmfDigit());
								if (RtpStreamCall.this.dtmfCache == null) {
									RtpStreamCall.this.dtmfCache = digits;
								} else {
									RtpStreamCall.this.dtmfCache += digits;
								}
								
								if (logger.isDebugEnabled()) {
									logger.debug(
											"RTP Stream Call "
											+ getCallId()
											+ " DTMF cache: "
											+ RtpStreamCall.this.dtmfCache);
								}		
							} else if (rtpEvent.isSelcalChar ()) {
								// cache this SELCAL digit
								String digits = Character.toString(rtpEvent.getSelcalChar());
								if (RtpStreamCall.this.selcalCache == null) {
									RtpStreamCall.this.selcalCache = digits;
								} else {
									RtpStreamCall.this.selcalCache += digits;
								}
								
								if (logger.isDebugEnabled()) {
									logger.debug(
											"RTP Stream Call "
											+ getCallId()
											+ " SELCAL cache: "
											+ RtpStreamCall.this.selcalCache);
								}								
							}
						}
						
						// update named event sequence number
						RtpStreamCall.this.eventSeqNo = RtpStreamCall.this.eventDetector.getEventSeqNo();
					}
				} catch (RtpException e) {
					logger.error("RTP event detector", e);
				}
				
				// Set even when the detector throws, so a bad event packet is still removed and
				// cannot block the head of the queue.
				discardPacket = true;
			} else if (rtpPacket.getPayloadType() == RtpStreamCall.this.toneEventPayloadType) {
				// this packet should be discarded because its payload type is unsupported
				discardPacket = true;
			} else if (rtpPacket.getPayloadType() == RtpStreamCall.this.eventsPayloadType) {
				// this packet should be discarded because its payload type is unsupported
				discardPacket = true;				
			}
			
			if (discardPacket) {
				// discard this packet
				try {
					RtpStreamCall.this.rtpStream.getPacket();
				} catch (RtpException e) {
					// unable to dequeue this packet
				}
				
				// ensure a notification is always received for the next RTP packet
				RtpStreamCall.this.rtpStream.setNotifyListener(true);
				return false;
			}
			
			// check if this RTP payload type is supported
			MediaFormat mediaFormat = RtpMediaFormats.get(rtpPacket.getPayloadType());
			// A payload type with no known media format cannot be recorded; the stream is reset
			// rather than taking a channel for it.
			if (mediaFormat instanceof UnknownMediaFormat) {
				// cannot process this RTP stream, reset it
				RtpStreamCall.this.rtpStream.reset();
				return false;
			}
				
			// this packet belongs to a new call
			RtpStreamCall.this.channelId = RtpStreamCall.this.channelAllocator.getChannel();
			// -1 from the allocator means every recording channel is in use.
			if (RtpStreamCall.this.channelId == -1) {
				// no more recording channels are available - drop this call
				logger.warn(
						"RTP Stream Call "
						+ getCallId()
						+ " will not be recorded, all recording channels are in use");
				RtpStreamCall.this.rtpStream.reset();
				return false;
			}
			
			// get media processor for this RTP stream
			RtpStreamCall.this.mediaProcessor =
					(RtpStreamMediaProcessor) RtpStreamCall.this.medproPool
							.getMediaProcessor(RtpStreamCall.this.channelId);
			
			if (RtpStreamCall.this.mediaProcessor == null) {
				// no more media processors are available - drop this call
				logger.error(
						"RTP Stream Call "
						+ getCallId()
						+ " will not be recorded, all media processors are busy");
				// The channel taken above is returned before dropping the call, otherwise it would
				// stay allocated for good.
				RtpStreamCall.this.channelAllocator.putChannel(RtpStreamCall.this.channelId);
				RtpStreamCall.this.channelId = -1;
				RtpStreamCall.this.rtpStream.reset();
				return false;			
			}
			
			// get current time
			long timeNow = System.currentTimeMillis();
			
			// notify event listeners that a new call has started
			EventListenerRegistrar.getInstance().notifyNewCall(timeNow, RtpStreamCall.this.channelId);				
			
			// get CLI of each party on this call
			boolean isHytera = (rtpPacket.getExtensionId() == HdapRtpExtension.EXTENSION_ID); // Hytera HDAP extension id
			SignallingIDMap idMap = EmbeddedDB.getInstance().getSignallingIDMap();
			String rawFromCli = null;
			String rawToCli = null;
			
			if (isHytera) {
				// read HDAP RTP extension and extract CLI
				HdapRtpExtension rtpExtension = null;
				try {
					rtpExtension = new HdapRtpExtension(rtpPacket.getExtension());
					
					Mpt1237Address mptAddress = rtpExtension.getSourceId().getMpt1237Address();
					// CLI is written ident first, then prefix, joined by "-".
					rawFromCli = mptAddress.getIdent() + "-" + mptAddress.getPrefix(); 
					mptAddress = rtpExtension.getDestinationId().getMpt1237Address();
					rawToCli = mptAddress.getIdent() + "-" + mptAddress.getPrefix();
					
					// check hdap call type
					HdapRtpCallType callType = rtpExtension.getCallType();
					if (callType == HdapRtpCallType.GROUP) {
						// notify event listeners of group call
						EventListenerRegistrar
								.getInstance()
								.notifyCallType(timeNow, RtpStreamCall.this.channelId, TelephonyProviderConstants.MULTICAST_CALL);
					} else if (callType == HdapRtpCallType.ALL){
						// notify event listeners of all call
						EventListenerRegistrar
								.getInstance()
								.notifyCallType(timeNow, RtpStreamCall.this.channelId, TelephonyProviderConstants.BROADCAST_CALL);
					}
					
				} catch (HdapRtpException e) {
					// cannot get MPT 1237 address from HDAP extension
					logger.error(
							"RTP Stream Call "
							+ getCallId()
							+ " cannot read Hytera HDAP RTP extension");
					// Both are cleared together so the address fallback below always sets both
					// ends; a half-read extension never mixes with address CLI.
					rawFromCli = null;
					rawToCli = null;
				}
			}
			
			if (rawFromCli == null) {
				// use source IP address and port of stream (TX direction)
				rawFromCli = fromAddress.getAddress().getHostAddress() + ":" + fromAddress.getPort();
				rawToCli = RtpStreamCall.this.rtpStream.getStreamId();
			}
			
			String mapFromCli = idMap.getMappedSignallingID(rawFromCli);
			String mapToCli = idMap.getMappedSignallingID(rawToCli);
			
			InternalDialPlan dialPlan = EmbeddedDB.getInstance().getInternalDialPlan();
			boolean fromIsOnNet = dialPlan.isInternal(mapFromCli);
			boolean toIsOnNet = dialPlan.isInternal(mapToCli);
			
			// 1 means neither end is on the internal dial plan, 2 only the called end, 3 only the
			// calling end, 4 both ends.
			int callType = 1;
			if (fromIsOnNet && toIsOnNet) {
				callType = 4;
			} else if (fromIsOnNet && !toIsOnNet) {
				callType = 3;
			} else if (!fromIsOnNet && toIsOnNet) {
				callType = 2;
			}
			
			EventListenerRegistrar.getInstance().notifyCLI(
					timeNow,
					RtpStreamCall.this.channelId,
					rawFromCli,
					rawToCli,
					mapFromCli,
					mapToCli,
					callType);
			
			// notify event listeners of any digits that had been previously cached 
			if (RtpStreamCall.this.dtmfCache != null) {
				EventListenerRegistrar.getInstance().notifyDTMF(
						timeNow,
						RtpStreamCall.this.channelId,
						RtpStreamCall.this.dtmfCache);
				
				// clear the DTMF digit cache
				RtpStreamCall.this.dtmfCache = null;
				
				if (logger.isDebugEnabled()) {
					logger.debug(
							"RTP Stream Call "
							+ getCallId()
							+ " DTMF cache cleared");
				}	
			}
			
			if (RtpStreamCall.this.selcalCache != null) {
				// SELCAL characters are reported through the same DTMF notification as DTMF
				// digits.
				EventListenerRegistrar.getInstance().notifyDTMF(
						timeNow,
						RtpStreamCall.this.channelId,
						RtpStreamCall.this.selcalCache);
				
				// clear the SELCAL digit cache
				RtpStreamCall.this.selcalCache = null;
				
				if (logger.isDebugEnabled()) {
					logger.debug(
							"RTP Stream Call "
							+ getCallId()
							+ " SELCAL cache cleared");
				}	
			}
			
			// attach stream to media processor
			RtpStreamCall.this.mediaProcessor.setEventListener(RtpStreamCall.this);
			RtpStreamCall.this.mediaProcessor.setStream(
					RtpStreamCall.this.rtpStream,
					RtpStreamCall.this.eventsPayloadType,
					RtpStreamCall.this.namedEventPayloadType,
					RtpStreamCall.this.toneEventPayloadType);
			
			// start the media processor
			RtpStreamCall.this.mediaProcessor.startProcessing();
			
			// enable notifications for the current RTP stream
			RtpStreamCall.this.rtpStream.setNotifyListener(isHytera);
			
			// Channel, media processor and listener are all in place before the switch, and
			// ActiveState.onExit relies on them to release the call.
			nextStateId = State.ACTIVE_STATE;
			return true;
		}

		/**
		 * Unlike the base, IDLE keeps no time count, since it has no timeout.
		 */
		@Override
		public boolean handleTimerTick(long period) {
			// prevent FSM from transitioning out of this state immediately
			return false;
		}			
	}
	
	/**
	 * Live recording. The call ends on an HDAP packet flagged last, or once the media processor
	 * stays quiet for at least voxTimeout ms.
	 */
	private class ActiveState extends State {
		public ActiveState() {
			super(State.ACTIVE_STATE);
		}
		
		@Override
		public void onEntry() {
			if (logger.isDebugEnabled()) {
				logger.debug("RTP Stream Call " + getCallId() + " entering ACTIVE state");
			}
		}		

		@Override
		public void onExit() {
			if (logger.isDebugEnabled()) {
				logger.debug("RTP Stream Call " + getCallId() + " leaving ACTIVE state");
			}			
			
			// stop the media processor
			RtpStreamCall.this.mediaProcessor.stopProcessing();
			RtpStreamCall.this.mediaProcessor.setEventListener(null);
			
			// notify event listeners that this call is ended
			EventListenerRegistrar
					.getInstance()
					.notifyCallComplete(
							System.currentTimeMillis(),
							RtpStreamCall.this.channelId);
			
			// release recording and media processor channels
			RtpStreamCall.this.channelAllocator.putChannel(RtpStreamCall.this.channelId);
			// The channel is given back before the id is set to -1, since both releases need the
			// id.
			RtpStreamCall.this.medproPool.releaseMediaProcessor(RtpStreamCall.this.channelId);
			RtpStreamCall.this.channelId = -1;
		}				

		@Override
		public boolean handleRtpPacket(RtpPacket packet, InetSocketAddress fromAddress,
				InetSocketAddress toAddress) {
			// check if this is the last packet in a Hytera HDAP RTP stream
			if (packet.getExtensionId() == HdapRtpExtension.EXTENSION_ID) { // Hytera HDAP extension id
				HdapRtpExtension rtpExtension = null;
				try {
					// check if the 'last' flag is set in the HDAP RTP extension
					rtpExtension = new HdapRtpExtension(packet.getExtension());
					if (rtpExtension.isLast()) {
						if (logger.isDebugEnabled()) {
							logger.debug(
									"RTP Stream Call "
									+ getCallId()
									+ " ending recording on last Hytera RTP packet");
						}

						// this RTP stream has ended
						nextStateId = State.IDLE_STATE;
						// Only HDAP packets can end the call here; other packets fall through and
						// ask to be notified again.
						return true;
					}
				} catch (HdapRtpException e) {
					// cannot read Hytera HDAP RTP extension 
					logger.error(
							"RTP Stream Call "
							+ getCallId()
							+ " cannot read Hytera HDAP RTP extension");
				}
			}

			// ensure a notification is always received for the next RTP packet
			RtpStreamCall.this.rtpStream.setNotifyListener(true);
			return false;
		}
		
		@Override
		public boolean handleRtpEvent(RtpPacket packet) {			
			// check for RTP events on this packet
			if (packet.getPayloadType() == RtpStreamCall.this.namedEventPayloadType) {
				// pass this packet to the RTP event detector
				try {
					RtpStreamCall.this.eventDetector.processEvent(packet);
					
					// check if RTP event detector has new events
					if (RtpStreamCall.this.eventSeqNo < RtpStreamCall.this.eventDetector.getEventSeqNo()) {
						// we have at least one new RTP event - collect the digits
						// from the last event list and notify event listeners
						String digits = null;
						List<RtpNamedEvent> rtpEventList = RtpStreamCall.this.eventDetector.getLastEventList();
						for (RtpNamedEvent rtpEvent : rtpEventList) {
							if (rtpEvent.isDtmfDigit()) {
								// update the list of digits from this event
								if (digits == null) {
									digits = Character.toString(rtpEvent.getDtmfDigit());
								} else {
									digits += Character.toString(rtpEvent.getDtmfDigit());							
								}
							} else if (rtpEvent.isSelcalChar()) {
								// update the list of digits from this event
								if (digits == null) {
									digits = Character.toString(rtpEvent.getSelcalChar());
								} else {
									digits += Character.toString(rtpEvent.getSelcalChar());							
								}
							}
						}
						
						if (digits != null) {
							EventListenerRegistrar.getInstance().notifyDTMF(
									System.currentTimeMillis(),
									RtpStreamCall.this.channelId, 
									digits); 		
						}
						
						// update named event sequence number
						RtpStreamCall.this.eventSeqNo = RtpStreamCall.this.eventDetector.getEventSeqNo();
					}
				} catch (RtpException e) {
					logger.error("RTP event detector", e);
				}
			} else if (packet.getPayloadType() == RtpStreamCall.this.toneEventPayloadType) {
				// this packet is detected to be a tone RTP event, but we discard it
			} else if (packet.getPayloadType() == RtpStreamCall.this.eventsPayloadType) {
				// this packet is detected to be a private events RTP event, but we discard it
			}
			
			return false;
		}

		@Override
		public boolean handleTimerTick(long period) {
			this.timePeriod += period;
			
			// check the media processor to see if any RTP packets have been written recently
			if (RtpStreamCall.this.mediaProcessor.isQuiet()) {
				// check time since last RTP packet
				if (this.timePeriod >= RtpStreamCall.this.voxTimeout) {
					// no RTP packet has been recorded recently, end call
					if (logger.isDebugEnabled()) {
						logger.debug(
								"RTP Stream Call "
								+ getCallId()
								+ " ending recording, no RTP packets for " + this.timePeriod + "ms");
					}

					this.nextStateId = State.IDLE_STATE;
					return true;
				}
			} else {
				// reset inactivity time period
				this.timePeriod = 0;
			} 		

			return false;
		}				
	}
	
	/**
	 * Runs one state at a time and always calls onExit on the old state before onEntry on the new
	 * one.
	 */
	private class FSM {
		private State currentState;
		private boolean firstTick;
		
		/**
		 * Creates and initialises a new FSM object.
		 */
		public FSM() {
			// transition to idle state
			this.currentState = new IdleState();
			this.currentState.onEntry();		
			
			// next tick event will be first
			this.firstTick = true;
		}
		
		/**
		 * RTP packet event handler. This method is called when a new RTP packet
		 * is received on the RTP stream associated with this call. 
		 * 
		 * @param packet The RTP packet.
		 * @param fromAddress The source address of the RTP packet.
		 * @param toAddress The destination address of the RTP packet.
		 */
		public void handleRtpPacket(
				RtpPacket packet,
				InetSocketAddress fromAddress,
				InetSocketAddress toAddress) {
			boolean doneProcessing = this.currentState.handleRtpPacket(
					packet,
					fromAddress,
					toAddress);
			if (doneProcessing) {
				// perform state transition
				setState(this.currentState.getNextStateId());
			}
		}
		
		/**
		 * RTP event packet event handler. This method is called when a new RTP
		 * event packet is received on the RTP stream associated with this call. 
		 * 
		 * @param packet The RTP event packet.
		 */
		public void handleRtpEvent(RtpPacket packet) {
			boolean doneProcessing = this.currentState.handleRtpEvent(packet);
			if (doneProcessing) {
				// perform state transition
				setState(this.currentState.getNextStateId());
			}			
		}
		
		/**
		 * Timer tick event handler. This method is called periodically.
		 * 
		 * @param period The tick period in milliseconds.
		 */
		public void handleTimerTick(long period) {
			// The first tick after start or after a timer-driven change is skipped, since its
			// period may cover time spent before the state began.
			if (this.firstTick) {
				// ignore the first timer event
				this.firstTick = false;
				return;
			}
			
			boolean doneProcessing = this.currentState.handleTimerTick(period);
			if (doneProcessing) {
				// perform state transition
				setState(this.currentState.getNextStateId());
				this.firstTick = true;
			}
		}			
		
		/**
		 * Close down the FSM and tidy up. If the current RTP stream Call is in
		 * active state, then causes the current state to be exited, which
		 * stops all media and releases all channels etc.
		 */
		public void shutdown() {
			// perform state transition to idle state
			if (this.currentState.getStateId() != State.IDLE_STATE) {
				setState(State.IDLE_STATE);
			}
		}
		
		private void setState(int stateId) {
			// exit current state
			this.currentState.onExit();
			
			// set next state
			switch (stateId) {
				case State.IDLE_STATE:
					this.currentState = new IdleState();
					break;
					
				case State.ACTIVE_STATE:
					this.currentState = new ActiveState();
					break;
					
				// An unknown id keeps the same state object, so it is exited and then entered
				// again.
				default:
					break;					
			}
			
			// enter next state
			this.currentState.onEntry();
		}
	}
	
	private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.active");
}
