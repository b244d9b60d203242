package com.talnetix.dom.telephony.voip.passive;

import com.talnetix.base.settings.InternalDialPlan;
import com.talnetix.base.settings.SignallingIDMap;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.telephony.CallEventListener;
import com.talnetix.dom.telephony.voip.CallManager;
import com.talnetix.dom.telephony.voip.ChannelAllocator;
import com.talnetix.dom.telephony.voip.EventListenerRegistrar;
import com.talnetix.dom.telephony.voip.MediaProcessorPool;
import com.talnetix.dom.telephony.voip.Packet;
import com.talnetix.dom.telephony.voip.medpro.SdpMediaStreamDescriptor;
import com.talnetix.dom.telephony.voip.medpro.SdpStreamMediaProcessor;
import com.talnetix.tech.timer.SafeTimer;
import com.talnetix.tech.timer.SafeTimerTask;

import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.sdp.Connection;
import javax.sdp.MediaDescription;
import javax.sdp.SdpException;
import javax.sdp.SdpFactory;
import javax.sdp.SessionDescription;
import javax.sip.address.Address;
import javax.sip.address.SipURI;
import javax.sip.address.TelURL;
import javax.sip.address.URI;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.ToHeader;
import javax.sip.message.Message;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Follows SIP calls from the SIP messages both ways (as a sniffer sees them, or as
 * the recording service's own SIP endpoint sends and receives them).
 * <p>
 * A new INVITE takes a recording channel and an SDP stream media processor; the
 * SDP offers and answers in INVITE, responses and ACK are handed to the processor,
 * which records the negotiated RTP streams. BYE, CANCEL, a failed INVITE or a
 * call that stays quiet for too long frees the channel again.
 */
public class SipCallManager extends CallManager {

	public SipCallManager(ChannelAllocator channelAllocator,
			MediaProcessorPool medproPool, SafeTimer timer) {
		super(channelAllocator, medproPool);

		logger.info("SIP Call Manager starting.");
		calls = new ConcurrentHashMap();
		timerTask = new SafeTimerTask("SIP Call Manager Timer Task") {
			public void run() {
				handleTimerTick();
			}
		};
		timer.scheduleAtFixedRate(timerTask, TIMER_TICK_PERIOD, TIMER_TICK_PERIOD);
		logger.info("SIP Call Manager ready.");
	}

	/**
	 * Handles one SIP message.
	 */
	public void processPacket(Packet packet) {
		Message message = packet.getSipMessage();
		if (message == null) {
			return;
		}
		CallIdHeader callIdHeader = (CallIdHeader) message.getHeader(CallIdHeader.NAME);
		CSeqHeader cseq = (CSeqHeader) message.getHeader(CSeqHeader.NAME);
		if (callIdHeader == null || cseq == null) {
			logger.warn("SIP message without Call-ID or CSeq ignored");
			return;
		}
		String callId = callIdHeader.getCallId();
		SipCall call = (SipCall) calls.get(callId);

		if (message instanceof Request) {
			processRequest((Request) message, cseq, callId, call, packet.getSource());
		} else if (call != null && Request.INVITE.equals(cseq.getMethod())) {
			processInviteResponse((Response) message, call, packet.getSource());
		}
	}

	public void shutdown() {
		timerTask.cancel();
		Iterator itr = calls.values().iterator();
		while (itr.hasNext()) {
			endCall((SipCall) itr.next(), "shutdown");
		}
		calls.clear();
	}

	public void handleCallListenerJoined(CallEventListener monitor, int channelId) {
		Iterator itr = calls.values().iterator();
		while (itr.hasNext()) {
			SipCall call = (SipCall) itr.next();
			if (call.channelId == channelId) {
				notifyCall(monitor, call);
				return;
			}
		}
	}

	public void handleCallListenerJoined(CallEventListener monitor) {
		Iterator itr = calls.values().iterator();
		while (itr.hasNext()) {
			notifyCall(monitor, (SipCall) itr.next());
		}
	}

	public void handleCallListenerLeft(CallEventListener monitor, int channelId) {
		Iterator itr = calls.values().iterator();
		while (itr.hasNext()) {
			SipCall call = (SipCall) itr.next();
			if (call.channelId == channelId) {
				monitor.handleCallComplete(System.currentTimeMillis(), channelId);
				return;
			}
		}
	}

	public void handleCallListenerLeft(CallEventListener monitor) {
		long timeNow = System.currentTimeMillis();
		Iterator itr = calls.values().iterator();
		while (itr.hasNext()) {
			monitor.handleCallComplete(timeNow, ((SipCall) itr.next()).channelId);
		}
	}

	// ------------------------------------------------------------------
	// Message handling
	// ------------------------------------------------------------------

	private void processRequest(Request request, CSeqHeader cseq, String callId,
			SipCall call, InetSocketAddress source) {
		String method = request.getMethod();

		if (Request.INVITE.equals(method)) {
			if (call == null) {
				call = startCall(request, callId);
				if (call == null) {
					return;
				}
			} else if (call.inviteSeqNo == cseq.getSeqNumber()) {
				// retransmission
				return;
			}
			call.inviteSeqNo = cseq.getSeqNumber();
			call.answered = false;
			call.offeredInResponse = false;
			List msdList = getStreamDescriptors(request);
			call.offerInRequest = (msdList != null);
			if (msdList != null) {
				call.medpro.handleOffer(source, msdList);
			}
		} else if (call == null) {
			return;
		} else if (Request.ACK.equals(method)) {
			// answer to an offer made in the response (INVITE without SDP)
			if (call.offeredInResponse && !call.answered) {
				List msdList = getStreamDescriptors(request);
				if (msdList != null) {
					call.medpro.handleAnswer(source, msdList);
					call.answered = true;
				}
			}
		} else if (Request.BYE.equals(method)) {
			endCall(call, "BYE");
		} else if (Request.CANCEL.equals(method)) {
			if (!call.connected) {
				endCall(call, "CANCEL");
			}
		}
	}

	private void processInviteResponse(Response response, SipCall call,
			InetSocketAddress source) {
		int status = response.getStatusCode();
		if (status < 200) {
			// early media: a provisional response may carry the answer
			if (status > 100 && call.offerInRequest && !call.answered) {
				List msdList = getStreamDescriptors(response);
				if (msdList != null) {
					call.medpro.handleAnswer(source, msdList);
					call.answered = true;
				}
			}
		} else if (status < 300) {
			call.connected = true;
			List msdList = getStreamDescriptors(response);
			if (msdList == null) {
				return;
			}
			if (call.offerInRequest) {
				if (!call.answered) {
					call.medpro.handleAnswer(source, msdList);
					call.answered = true;
				}
			} else if (!call.offeredInResponse) {
				call.medpro.handleOffer(source, msdList);
				call.offeredInResponse = true;
			}
		} else if (!call.connected) {
			endCall(call, "INVITE failed with " + status);
		} else if (call.offerInRequest && !call.answered) {
			// the re-INVITE was refused: keep the media as it was
			call.medpro.cancelOffer();
			call.answered = true;
		}
	}

	// ------------------------------------------------------------------
	// Call handling
	// ------------------------------------------------------------------

	private SipCall startCall(Request invite, String callId) {
		int channelId = channelAllocator.getChannel();
		if (channelId == -1) {
			logger.warn("SIP Call " + callId + " will not be recorded, all recording channels are in use");
			return null;
		}
		SdpStreamMediaProcessor medpro = (SdpStreamMediaProcessor) medproPool.getMediaProcessor(channelId);
		if (medpro == null) {
			logger.error("SIP Call " + callId + " will not be recorded, all media processors are busy");
			channelAllocator.putChannel(channelId);
			return null;
		}

		SipCall call = new SipCall(callId, channelId, medpro);
		call.rawFromCli = getCli(((FromHeader) invite.getHeader(FromHeader.NAME)).getAddress());
		call.rawToCli = getCli(((ToHeader) invite.getHeader(ToHeader.NAME)).getAddress());

		SignallingIDMap idMap = EmbeddedDB.getInstance().getSignallingIDMap();
		call.mapFromCli = idMap.getMappedSignallingID(call.rawFromCli);
		call.mapToCli = idMap.getMappedSignallingID(call.rawToCli);

		// 1 neither end on the internal dial plan, 2 only the called end,
		// 3 only the calling end, 4 both ends
		InternalDialPlan dialPlan = EmbeddedDB.getInstance().getInternalDialPlan();
		boolean fromIsOnNet = dialPlan.isInternal(call.mapFromCli);
		boolean toIsOnNet = dialPlan.isInternal(call.mapToCli);
		call.callType = 1;
		if (fromIsOnNet && toIsOnNet) {
			call.callType = 4;
		} else if (fromIsOnNet) {
			call.callType = 3;
		} else if (toIsOnNet) {
			call.callType = 2;
		}

		calls.put(callId, call);
		if (logger.isDebugEnabled()) {
			logger.debug("SIP Call " + callId + " on channel " + channelId + " from "
					+ call.rawFromCli + " to " + call.rawToCli);
		}

		long timeNow = System.currentTimeMillis();
		EventListenerRegistrar elr = EventListenerRegistrar.getInstance();
		elr.notifyNewCall(timeNow, channelId);
		elr.notifyCLI(timeNow, channelId, call.rawFromCli, call.rawToCli,
				call.mapFromCli, call.mapToCli, call.callType);
		elr.notifySessionID(timeNow, channelId, callId);

		medpro.startProcessing();
		return call;
	}

	private void endCall(SipCall call, String reason) {
		if (calls.remove(call.callId) == null) {
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("SIP Call " + call.callId + " on channel " + call.channelId + " ended: " + reason);
		}
		call.medpro.stopProcessing();
		EventListenerRegistrar.getInstance().notifyCallComplete(System.currentTimeMillis(), call.channelId);
		channelAllocator.putChannel(call.channelId);
		medproPool.releaseMediaProcessor(call.channelId);
	}

	/**
	 * Ends calls whose media stayed quiet for QUIET_TIMEOUT and calls that were not
	 * answered within SETUP_TIMEOUT: their closing messages were not seen.
	 */
	private void handleTimerTick() {
		long timeNow = System.currentTimeMillis();
		Iterator itr = calls.values().iterator();
		while (itr.hasNext()) {
			SipCall call = (SipCall) itr.next();
			if (call.medpro.isQuiet()) {
				call.quietTime += TIMER_TICK_PERIOD;
			} else {
				call.quietTime = 0;
			}
			if (call.quietTime >= QUIET_TIMEOUT) {
				endCall(call, "no media for " + (QUIET_TIMEOUT / 1000) + " s");
			} else if (!call.connected && timeNow - call.startTime >= SETUP_TIMEOUT) {
				endCall(call, "not answered");
			}
		}
	}

	private void notifyCall(CallEventListener monitor, SipCall call) {
		long timeNow = System.currentTimeMillis();
		monitor.handleNewCall(timeNow, call.channelId);
		monitor.handleCLI(timeNow, call.channelId, call.rawFromCli, call.rawToCli,
				call.mapFromCli, call.mapToCli, call.callType);
		monitor.handleSessionID(timeNow, call.channelId, call.callId);
	}

	// ------------------------------------------------------------------
	// Parsing helpers
	// ------------------------------------------------------------------

	/**
	 * The user part of a SIP URI (the host if there is none), the number of a
	 * tel URL.
	 */
	private static String getCli(Address address) {
		if (address == null) {
			return "";
		}
		URI uri = address.getURI();
		if (uri instanceof SipURI) {
			SipURI sipUri = (SipURI) uri;
			return sipUri.getUser() != null ? sipUri.getUser() : sipUri.getHost();
		}
		if (uri instanceof TelURL) {
			return ((TelURL) uri).getPhoneNumber();
		}
		return uri.toString();
	}

	/**
	 * The media streams of the SDP body of a message, or null if it has none.
	 */
	private static List getStreamDescriptors(Message message) {
		byte[] content = message.getRawContent();
		if (content == null || content.length == 0) {
			return null;
		}
		ContentTypeHeader cth = (ContentTypeHeader) message.getHeader(ContentTypeHeader.NAME);
		if (cth == null || !"application".equalsIgnoreCase(cth.getContentType())
				|| !"sdp".equalsIgnoreCase(cth.getContentSubType())) {
			return null;
		}
		try {
			SessionDescription sd = SdpFactory.getInstance().createSessionDescription(new String(content, "UTF-8"));
			Connection connection = sd.getConnection();
			Vector mds = sd.getMediaDescriptions(false);
			List msdList = new LinkedList();
			if (mds != null) {
				for (int idx = 0; idx < mds.size(); idx++) {
					msdList.add(new SdpMediaStreamDescriptor(connection, (MediaDescription) mds.get(idx)));
				}
			}
			return msdList;
		} catch (SdpException e) {
			logger.error("Cannot parse SDP body", e);
		} catch (UnsupportedEncodingException e) {
			logger.error("Cannot read SDP body", e);
		} catch (RuntimeException e) {
			// e.g. an SDP without connection address
			logger.error("Bad SDP body", e);
		}
		return null;
	}

	/**
	 * State of one SIP call.
	 */
	private static class SipCall {
		SipCall(String callId, int channelId, SdpStreamMediaProcessor medpro) {
			this.callId = callId;
			this.channelId = channelId;
			this.medpro = medpro;
			this.startTime = System.currentTimeMillis();
		}

		final String callId;
		final int channelId;
		final SdpStreamMediaProcessor medpro;
		final long startTime;
		String rawFromCli;
		String rawToCli;
		String mapFromCli;
		String mapToCli;
		int callType;
		long inviteSeqNo = -1;
		// a 2xx to the first INVITE was seen
		boolean connected;
		// the last INVITE carried the offer
		boolean offerInRequest;
		// the last INVITE had no SDP and its response carried the offer
		boolean offeredInResponse;
		// the pending offer was answered (or refused)
		boolean answered;
		long quietTime;
	}

	/** Timer tick in milliseconds. */
	private static final long TIMER_TICK_PERIOD = 1000;
	/** A call without media for this long (ms) is taken as ended. */
	private static final long QUIET_TIMEOUT = 60000;
	/** A call not answered within this time (ms) is taken as ended. */
	private static final long SETUP_TIMEOUT = 180000;

	private Map calls;
	private SafeTimerTask timerTask;

	private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.sniffer");
}
