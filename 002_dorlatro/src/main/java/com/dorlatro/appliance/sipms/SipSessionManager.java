package com.dorlatro.appliance.sipms;

import com.dorlatro.appliance.MediaSession;
import com.dorlatro.appliance.MediaSessionManager;
import com.dorlatro.appliance.RtpMediaStream;
import com.dorlatro.appliance.RtpReceiver;
import com.dorlatro.appliance.SessionPublisher;
import com.dorlatro.metadata.Participant;
import com.dorlatro.metadata.SessionEndReason;
import com.dorlatro.metadata.SessionMetaData;
import com.dorlatro.protocol.rtp.RtpPacket;
import com.dorlatro.protocol.rtp.nio.RtpPacketListener;
import com.dorlatro.protocol.rtp.nio.RtpPacketPipe;
import com.dorlatro.protocol.sdp.RtpSocketSdpHelper;
import com.dorlatro.protocol.sip.SipServerLogger;
import com.dorlatro.protocol.sip.SipStackLogger;
import com.dorlatro.protocol.sip.siprec.SiprecException;
import com.dorlatro.protocol.sip.siprec.SiprecOrmUtility;
import com.dorlatro.protocol.sip.siprec.SiprecXmlUtility;
import com.dorlatro.protocol.sip.siprec.orm.SiprecCommsSession;
import com.dorlatro.protocol.sip.siprec.orm.SiprecNameID;
import com.dorlatro.protocol.sip.siprec.orm.SiprecParticipant;
import com.dorlatro.protocol.sip.siprec.orm.SiprecRecordingSession;
import com.dorlatro.protocol.sip.siprec.xml.RecordingSession;

import gov.nist.javax.sip.message.Content;
import gov.nist.javax.sip.message.MultipartMimeContent;
import gov.nist.javax.sip.message.SIPMessage;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sdp.MediaDescription;
import javax.sdp.SdpException;
import javax.sdp.SessionDescription;
import javax.sip.Dialog;
import javax.sip.DialogState;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipException;
import javax.sip.SipFactory;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ToHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Session handling of the SIP media server: a JAIN-SIP UDP listening point. An INVITE with SDP,
 * or a SIPREC INVITE with SDP and rs-metadata, is answered with the SDP of RTP ports of the
 * server and becomes a session; each answered audio line is a media stream of the session. BYE
 * (or CANCEL) ends it. Participants are the From and To parties, or for SIPREC the participants
 * of the recording metadata.
 */
public class SipSessionManager extends MediaSessionManager implements SipListener {
	private static Logger logger = LoggerFactory.getLogger(SipSessionManager.class);

	private static final AtomicInteger stackCnt = new AtomicInteger(0);

	/**
	 * A call: its dialog, the answer given, and its RTP.
	 */
	private static class SipCall {
		String callId;
		Dialog dialog;
		String answerSdp;
		SessionDescription answerSd;
		SiprecRecordingSession siprecSession;
		MediaSession session;
		List<RtpPacketPipe> rtpPipes = new ArrayList<RtpPacketPipe>();
		List<RtpMediaStream> mediaStreams = new ArrayList<RtpMediaStream>();
	}

	private SipMediaServerConfiguration appConfig;
	private boolean sipTrace;
	private SipStack sipStack;
	private SipProvider sipProvider;
	private MessageFactory messageFactory;
	private HeaderFactory headerFactory;
	private AddressFactory addressFactory;
	private ContactHeader contactHeader;
	private RtpSocketSdpHelper sdpHelper;
	private RtpReceiver rtpReceiver;
	private Map<String, SipCall> callMap;

	public SipSessionManager(SipMediaServerConfiguration appConfig, SessionPublisher publisher,
			int maxSessions) {
		super(publisher, maxSessions);
		this.appConfig = appConfig;
		this.rtpReceiver = new RtpReceiver("sipms", null);
		this.callMap = new HashMap<String, SipCall>();
	}

	@Override
	public void open() throws IOException {
		sipTrace = appConfig.isSipTrace();

		sdpHelper = appConfig.createSdpHelper(appConfig.createRtpSocketAllocator(getMaxSessions()));

		Properties sipStackProperties = new Properties();
		// each stack needs its own name, the SIP factory keeps the stacks it made by name
		sipStackProperties.setProperty("javax.sip.STACK_NAME", "sipms-" + stackCnt.incrementAndGet());
		sipStackProperties.setProperty("javax.sip.AUTOMATIC_DIALOG_SUPPORT", "ON");
		sipStackProperties.setProperty("gov.nist.javax.sip.STACK_LOGGER", SipStackLogger.class.getName());
		sipStackProperties.setProperty("gov.nist.javax.sip.SERVER_LOGGER", SipServerLogger.class.getName());
		sipStackProperties.setProperty("gov.nist.javax.sip.REENTRANT_LISTENER", "false");

		try {
			SipFactory sipFactory = SipFactory.getInstance();
			sipFactory.setPathName("gov.nist");
			sipStack = sipFactory.createSipStack(sipStackProperties);
			messageFactory = sipFactory.createMessageFactory();
			headerFactory = sipFactory.createHeaderFactory();
			addressFactory = sipFactory.createAddressFactory();

			ListeningPoint lp = sipStack.createListeningPoint(appConfig.getSipIp(), appConfig.getSipPort(), "UDP");
			sipProvider = sipStack.createSipProvider(lp);
			sipProvider.addSipListener(this);

			// the contact is the public SIP address under NAT
			String contactIp = appConfig.getSipIp();
			int contactPort = appConfig.getSipPort();
			if (appConfig.getPublicSipIp() != null && appConfig.getPublicSipPort() > 0) {
				contactIp = appConfig.getPublicSipIp();
				contactPort = appConfig.getPublicSipPort();
			}
			SipURI contactUri = addressFactory.createSipURI("sipms", contactIp);
			contactUri.setPort(contactPort);
			contactUri.setTransportParam("udp");
			contactHeader = headerFactory.createContactHeader(addressFactory.createAddress(contactUri));

			rtpReceiver.start();
			sipStack.start();
		} catch (Exception e) {
			close();
			throw new IOException("Cannot start SIP service on " + appConfig.getSipIp() + ":" + appConfig.getSipPort(), e);
		}
		logger.info("SIP media server listening on " + appConfig.getSipIp() + ":" + appConfig.getSipPort());
	}

	@Override
	public void close() {
		synchronized (callMap) {
			for (SipCall call : new ArrayList<SipCall>(callMap.values())) {
				sendBye(call);
				endCall(call, SessionEndReason.TERMINATED);
			}
		}
		rtpReceiver.stop();
		if (sipStack != null) {
			sipStack.stop();
			sipStack = null;
			sipProvider = null;
		}
		endAllSessions(SessionEndReason.TERMINATED);
	}

	@Override
	public void processRequest(RequestEvent event) {
		Request request = event.getRequest();
		if (sipTrace) {
			logger.info("\n" + request.toString());
		}

		CallIdHeader callIdHeader = (CallIdHeader) request.getHeader(CallIdHeader.NAME);
		String method = request.getMethod();
		synchronized (callMap) {
			SipCall call = callMap.get(callIdHeader.getCallId());
			if (Request.INVITE.equals(method)) {
				if (call == null) {
					processInvite(event, callIdHeader.getCallId());
				} else {
					processReInvite(event, call);
				}
			} else if (Request.ACK.equals(method)) {
				// nothing to do, the media is already received
			} else if (Request.BYE.equals(method) || Request.CANCEL.equals(method)) {
				sendResponse(event, Response.OK, null);
				if (call != null) {
					endCall(call, SessionEndReason.NORMAL);
				}
			} else if (Request.OPTIONS.equals(method) || Request.INFO.equals(method)) {
				sendResponse(event, Response.OK, null);
			} else {
				sendResponse(event, Response.METHOD_NOT_ALLOWED, null);
			}
		}
	}

	private void processInvite(RequestEvent event, String callId) {
		Request request = event.getRequest();

		String offerSdp = null;
		String rsMetadata = null;
		try {
			ContentTypeHeader cth = (ContentTypeHeader) request.getHeader(ContentTypeHeader.NAME);
			if (cth != null && "multipart".equalsIgnoreCase(cth.getContentType())) {
				MultipartMimeContent mmc = ((SIPMessage) request).getMultipartMimeContent();
				for (Iterator<Content> itr = mmc.getContents(); itr.hasNext();) {
					Content c = itr.next();
					String subType = c.getContentTypeHeader().getContentSubType();
					if ("sdp".equalsIgnoreCase(subType)) {
						offerSdp = String.valueOf(c.getContent());
					} else if ("rs-metadata+xml".equalsIgnoreCase(subType)) {
						rsMetadata = String.valueOf(c.getContent());
					}
				}
			} else if (cth != null && "sdp".equalsIgnoreCase(cth.getContentSubType())) {
				offerSdp = new String(request.getRawContent(), "UTF-8");
			}
		} catch (ParseException | IOException e) {
			logger.warn("Cannot read body of SIP INVITE " + callId, e);
		}
		if (offerSdp == null) {
			logger.warn("Rejecting SIP INVITE " + callId + " without SDP offer");
			sendResponse(event, Response.NOT_ACCEPTABLE_HERE, null);
			return;
		}

		SipCall call = new SipCall();
		call.callId = callId;

		SessionMetaData smd = new SessionMetaData();
		smd.setUnicast(true);
		if (rsMetadata != null) {
			try {
				RecordingSession xmlRs = SiprecXmlUtility.getRecordingSession(rsMetadata);
				call.siprecSession = SiprecOrmUtility.createRecordingSession(callId, new Date(), xmlRs);
				addParticipants(smd, call.siprecSession);
			} catch (SiprecException | RuntimeException e) {
				logger.warn("Cannot read recording metadata of SIPREC INVITE " + callId, e);
			}
		}
		if (smd.getParticipants().isEmpty()) {
			Address from = ((FromHeader) request.getHeader(FromHeader.NAME)).getAddress();
			Address to = ((ToHeader) request.getHeader(ToHeader.NAME)).getAddress();
			MediaSession.addParticipant(smd, getCli(from.getURI().toString()), from.getDisplayName(), true);
			MediaSession.addParticipant(smd, getCli(to.getURI().toString()), to.getDisplayName(), false);
		}

		// answer on RTP ports of the server, all offered G.711 audio lines are received
		List<MediaDescription> rtpMdList = new ArrayList<MediaDescription>();
		try {
			SessionDescription offerSd = sdpHelper.getSessionDescription(offerSdp);
			call.answerSd = sdpHelper.getAnswerSessionDescription(offerSd);
			call.answerSdp = call.answerSd.toString();
			SessionDescription internalSd = sdpHelper.internaliseSessionDescription(call.answerSd);
			Vector<MediaDescription> mdVector = internalSd.getMediaDescriptions(true);
			for (MediaDescription md : mdVector) {
				if (md.getMedia().getMediaPort() > 0) {
					rtpMdList.add(md);
				}
			}
		} catch (SdpException e) {
			logger.warn("Rejecting SIP INVITE " + callId + ", cannot answer SDP\n" + offerSdp, e);
			sendResponse(event, Response.NOT_ACCEPTABLE_HERE, null);
			return;
		}
		if (rtpMdList.isEmpty()) {
			logger.warn("Rejecting SIP INVITE " + callId + ", no supported audio offered\n" + offerSdp);
			sdpHelper.releaseMediaPorts(call.answerSd);
			sendResponse(event, Response.NOT_ACCEPTABLE_HERE, null);
			return;
		}

		call.session = startSession(smd);
		if (call.session == null) {
			sdpHelper.releaseMediaPorts(call.answerSd);
			sendResponse(event, Response.BUSY_HERE, null);
			return;
		}

		try {
			for (MediaDescription md : rtpMdList) {
				int rtpPort = md.getMedia().getMediaPort();
				final RtpMediaStream mediaStream = new RtpMediaStream(call.session,
						RtpMediaStream.getNamedEventPt(md), -1);
				RtpPacketPipe pipe = new RtpPacketPipe(new InetSocketAddress(appConfig.getRtpIp(), rtpPort));
				pipe.setRtpPacketListener(new RtpPacketListener() {
					@Override
					public void handleRtpPacket(RtpPacket rtpPacket) {
						mediaStream.accept(rtpPacket);
					}
				});
				rtpReceiver.add(pipe);
				call.rtpPipes.add(pipe);
				call.mediaStreams.add(mediaStream);
			}
		} catch (SdpException | IOException e) {
			logger.error("Cannot receive RTP of SIP call " + callId, e);
			endCall(call, SessionEndReason.INTERNAL_ERROR);
			sendResponse(event, Response.SERVER_INTERNAL_ERROR, null);
			return;
		}

		ServerTransaction st = sendResponse(event, Response.OK, call.answerSdp);
		if (st == null) {
			endCall(call, SessionEndReason.INTERNAL_ERROR);
			return;
		}
		call.dialog = st.getDialog();
		callMap.put(callId, call);
		if (logger.isDebugEnabled()) {
			logger.debug(call.session.getSessionId() + ": SIP call " + callId);
		}
	}

	/**
	 * A re-INVITE keeps the media as answered; new SIPREC participants are added to the session.
	 */
	private void processReInvite(RequestEvent event, SipCall call) {
		Request request = event.getRequest();
		ContentTypeHeader cth = (ContentTypeHeader) request.getHeader(ContentTypeHeader.NAME);
		if (call.siprecSession != null && cth != null && "multipart".equalsIgnoreCase(cth.getContentType())) {
			try {
				MultipartMimeContent mmc = ((SIPMessage) request).getMultipartMimeContent();
				for (Iterator<Content> itr = mmc.getContents(); itr.hasNext();) {
					Content c = itr.next();
					if ("rs-metadata+xml".equalsIgnoreCase(c.getContentTypeHeader().getContentSubType())) {
						RecordingSession xmlRs = SiprecXmlUtility.getRecordingSession(String.valueOf(c.getContent()));
						call.siprecSession = SiprecOrmUtility.updateRecordingSession(call.siprecSession, xmlRs);
						if (addParticipants(call.session.getSessionMetaData(), call.siprecSession)) {
							call.session.update();
						}
					}
				}
			} catch (ParseException | SiprecException | RuntimeException e) {
				logger.warn("Cannot read recording metadata of SIPREC re-INVITE " + call.callId, e);
			}
		}
		sendResponse(event, Response.OK, call.answerSdp);
	}

	private void endCall(SipCall call, SessionEndReason reason) {
		callMap.remove(call.callId);
		for (RtpPacketPipe pipe : call.rtpPipes) {
			rtpReceiver.remove(pipe);
		}
		call.rtpPipes.clear();
		for (RtpMediaStream mediaStream : call.mediaStreams) {
			mediaStream.end();
		}
		call.mediaStreams.clear();
		if (call.answerSd != null) {
			sdpHelper.releaseMediaPorts(call.answerSd);
			call.answerSd = null;
		}
		if (call.session != null) {
			endSession(call.session, reason);
			call.session = null;
		}
	}

	private void sendBye(SipCall call) {
		if (call.dialog == null || call.dialog.getState() != DialogState.CONFIRMED) {
			return;
		}
		try {
			Request bye = call.dialog.createRequest(Request.BYE);
			call.dialog.sendRequest(sipProvider.getNewClientTransaction(bye));
			if (sipTrace) {
				logger.info("\n" + bye.toString());
			}
		} catch (SipException e) {
			logger.warn("Cannot end SIP call " + call.callId, e);
		}
	}

	/**
	 * Sends a response, with the SDP answer if one is given.
	 *
	 * @return the server transaction, or null if the response could not be sent
	 */
	private ServerTransaction sendResponse(RequestEvent event, int statusCode, String sdp) {
		try {
			ServerTransaction st = event.getServerTransaction();
			if (st == null) {
				st = sipProvider.getNewServerTransaction(event.getRequest());
			}
			Response response = messageFactory.createResponse(statusCode, event.getRequest());
			ToHeader toHeader = (ToHeader) response.getHeader(ToHeader.NAME);
			if (toHeader.getTag() == null && statusCode != Response.TRYING) {
				toHeader.setTag(UUID.randomUUID().toString().substring(0, 8));
			}
			response.addHeader(contactHeader);
			if (sdp != null) {
				response.setContent(sdp, headerFactory.createContentTypeHeader("application", "sdp"));
			}
			st.sendResponse(response);
			if (sipTrace) {
				logger.info("\n" + response.toString());
			}
			return st;
		} catch (Exception e) {
			logger.error("Cannot send SIP " + statusCode + " response", e);
			return null;
		}
	}

	/**
	 * Adds the participants of the recording metadata not yet in the session metadata; the first
	 * participant is the originator.
	 *
	 * @return true if a participant was added
	 */
	private static boolean addParticipants(SessionMetaData smd, SiprecRecordingSession siprecSession) {
		boolean added = false;
		for (SiprecCommsSession cs : siprecSession.csList) {
			for (SiprecParticipant sp : cs.pList) {
				if (sp.nameIdList.isEmpty() || sp.nameIdList.get(0).aor == null) {
					continue;
				}
				SiprecNameID nameId = sp.nameIdList.get(0);
				String cli = getCli(nameId.aor);
				boolean isNew = true;
				for (Participant p : smd.getParticipants()) {
					if (cli.equals(p.getAddress())) {
						isNew = false;
					}
				}
				if (isNew) {
					MediaSession.addParticipant(smd, cli, nameId.name, smd.getParticipants().isEmpty());
					added = true;
				}
			}
		}
		return added;
	}

	/**
	 * The CLI of an address of record: the user part of a SIP or tel URI, e.g. "1234" for
	 * sip:1234@host.
	 */
	private static String getCli(String aor) {
		String cli = aor.trim();
		int colon = cli.indexOf(':');
		if (colon >= 0 && (cli.startsWith("sip") || cli.startsWith("tel"))) {
			cli = cli.substring(colon + 1);
		}
		int at = cli.indexOf('@');
		if (at > 0) {
			cli = cli.substring(0, at);
		}
		int semi = cli.indexOf(';');
		if (semi > 0) {
			cli = cli.substring(0, semi);
		}
		return cli;
	}

	@Override
	public void processResponse(ResponseEvent event) {
		if (sipTrace) {
			logger.info("\n" + event.getResponse().toString());
		}
	}

	@Override
	public void processTimeout(TimeoutEvent event) {
		// Nothing to do, the call ends by BYE or termination
	}

	@Override
	public void processIOException(IOExceptionEvent event) {
		logger.warn("SIP I/O error with " + event.getHost() + ":" + event.getPort());
	}

	@Override
	public void processTransactionTerminated(TransactionTerminatedEvent event) {
		// Nothing to do
	}

	@Override
	public void processDialogTerminated(DialogTerminatedEvent event) {
		// Nothing to do, the call ends by BYE or termination
	}
}
