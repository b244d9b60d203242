package com.dorlatro.appliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorlatro.appliance.sipms.SipMediaServerConfiguration;
import com.dorlatro.appliance.sipms.SipMediaServerProperties;
import com.dorlatro.appliance.sipms.SipSessionManager;
import com.dorlatro.ipc.IpcMessage;
import com.dorlatro.media.AudioCodecType;
import com.dorlatro.metadata.SessionMetaData;
import com.dorlatro.protocol.sip.siprec.SiprecOrmUtility;
import com.dorlatro.protocol.sip.siprec.SiprecXmlUtility;
import com.dorlatro.protocol.sip.siprec.orm.SiprecRecordingSession;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.SipFactory;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.CSeqHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ViaHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A JAIN-SIP user agent calls the SIP media server: INVITE with an A-law SDP offer, ACK, three RTP
 * packets to the answered port, BYE; the call is published as a session.
 */
public class SipMediaServerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private LinkedBlockingQueue<ResponseEvent> responses = new LinkedBlockingQueue<ResponseEvent>();

	private class UserAgent implements SipListener {
		public void processResponse(ResponseEvent e) { responses.add(e); }
		public void processRequest(RequestEvent e) { }
		public void processTimeout(TimeoutEvent e) { }
		public void processIOException(IOExceptionEvent e) { }
		public void processTransactionTerminated(TransactionTerminatedEvent e) { }
		public void processDialogTerminated(DialogTerminatedEvent e) { }
	}

	private Response nextFinalResponse() throws InterruptedException {
		while (true) {
			Response r = responses.poll(5, TimeUnit.SECONDS).getResponse();
			if (r.getStatusCode() >= 200) {
				return r;
			}
		}
	}

	@Test(timeout = 30000)
	public void sipCallBecomesSession() throws Exception {
		int sipPort = SessionTopicReader.freeEvenUdpPort();
		SipMediaServerConfiguration cfg = new SipMediaServerConfiguration(
				new SipMediaServerProperties(tmp.newFolder().getPath() + "/sipms.properties"));
		cfg.setSipIp("127.0.0.1");
		cfg.setSipPort(sipPort);
		cfg.setSipTrace(false);
		cfg.setRtpIp("127.0.0.1");
		cfg.setRtpPortBase(SessionTopicReader.freeEvenUdpPort());
		cfg.setPublicSipIp("");
		cfg.setPublicSipPort(-1);
		cfg.setPublicRtpIp("");
		cfg.setPublicRtpPortBase(-1);

		SessionTopicReader reader = new SessionTopicReader("sipmsTestTopic");
		SipSessionManager sessionManager = new SipSessionManager(cfg, reader.newPublisher(), 1);
		sessionManager.open();

		SipFactory sipFactory = SipFactory.getInstance();
		sipFactory.setPathName("gov.nist");
		Properties p = new Properties();
		p.setProperty("javax.sip.STACK_NAME", "sipmsTestUa");
		SipStack uaStack = sipFactory.createSipStack(p);
		try (DatagramSocket rtp = new DatagramSocket()) {
			int uaPort = SessionTopicReader.freeEvenUdpPort();
			ListeningPoint lp = uaStack.createListeningPoint("127.0.0.1", uaPort, "udp");
			SipProvider provider = uaStack.createSipProvider(lp);
			provider.addSipListener(new UserAgent());
			uaStack.start();
			MessageFactory mf = sipFactory.createMessageFactory();
			HeaderFactory hf = sipFactory.createHeaderFactory();
			AddressFactory af = sipFactory.createAddressFactory();

			SipURI requestUri = af.createSipURI("2000", "127.0.0.1:" + sipPort);
			SipURI fromUri = af.createSipURI("1000", "127.0.0.1");
			ViaHeader via = hf.createViaHeader("127.0.0.1", uaPort, "udp", null);
			Request invite = mf.createRequest(requestUri, Request.INVITE,
					provider.getNewCallId(), hf.createCSeqHeader(1L, Request.INVITE),
					hf.createFromHeader(af.createAddress("Alice", fromUri), "ua1"),
					hf.createToHeader(af.createAddress(requestUri), null),
					Collections.singletonList(via), hf.createMaxForwardsHeader(70));
			SipURI contactUri = af.createSipURI("1000", "127.0.0.1");
			contactUri.setPort(uaPort);
			invite.addHeader(hf.createContactHeader(af.createAddress(contactUri)));
			String sdp = "v=0\r\no=ua 1 1 IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n" +
				"m=audio " + rtp.getLocalPort() + " RTP/AVP 8\r\na=rtpmap:8 PCMA/8000\r\na=sendonly\r\n";
			invite.setContent(sdp, hf.createContentTypeHeader("application", "sdp"));

			ClientTransaction ct = provider.getNewClientTransaction(invite);
			Dialog dialog = ct.getDialog();
			ct.sendRequest();
			Response ok = nextFinalResponse();
			assertEquals(Response.OK, ok.getStatusCode());
			dialog.sendAck(dialog.createAck(((CSeqHeader) ok.getHeader(CSeqHeader.NAME)).getSeqNumber()));

			Matcher m = Pattern.compile("m=audio (\\d+)").matcher(new String(ok.getRawContent(), "UTF-8"));
			assertTrue(m.find());
			int serverRtpPort = Integer.parseInt(m.group(1));
			for (int seqNo = 1; seqNo <= 3; seqNo++) {
				byte[] b = SessionTopicReader.rtpPacket(RtpMediaStream.PCMA_PT, seqNo, null, new byte[160]);
				rtp.send(new DatagramPacket(b, b.length, InetAddress.getByName("127.0.0.1"), serverRtpPort));
				Thread.sleep(20);
			}
			Thread.sleep(200);

			Request bye = dialog.createRequest(Request.BYE);
			dialog.sendRequest(provider.getNewClientTransaction(bye));
			assertEquals(Response.OK, nextFinalResponse().getStatusCode());
			List<IpcMessage> messages = reader.readSession(10000);

			SessionTopicReader.assertAudioSession(messages, AudioCodecType.G711A, 3);
			SessionMetaData smd = SessionTopicReader.getMetaData(messages.get(0));
			assertEquals("1000", smd.getParticipants().get(0).getAddress());
			assertEquals("Alice", smd.getParticipants().get(0).getDisplayName());
			assertEquals("2000", smd.getParticipants().get(1).getAddress());
		} finally {
			uaStack.stop();
			sessionManager.close();
		}
	}

	private static final String SESSION_ID = "AAECAwQFBgcICQoLDA0ODw==";

	private static String metadata(String dataMode, String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
			"<recording xmlns=\"urn:ietf:params:xml:ns:recording:1\">\n" +
			"  <datamode>" + dataMode + "</datamode>\n" + body + "</recording>\n";
	}

	private static String participant(String participantId, String aor) {
		return "  <participant participant_id=\"" + participantId + "\">\n" +
			"    <nameID aor=\"" + aor + "\"/>\n  </participant>\n" +
			"  <participantsessionassoc participant_id=\"" + participantId + "\" session_id=\"" + SESSION_ID + "\">\n" +
			"    <associate-time>2024-01-01T10:00:05Z</associate-time>\n  </participantsessionassoc>\n";
	}

	/**
	 * A partial update that only adds a participant to the known session (no session element)
	 * reaches that session.
	 */
	@Test
	public void siprecPartialMetadataAddsParticipant() throws Exception {
		SiprecRecordingSession rs = SiprecOrmUtility.createRecordingSession("call1", new Date(),
				SiprecXmlUtility.getRecordingSession(metadata("complete",
						"  <session session_id=\"" + SESSION_ID + "\">\n" +
						"    <start-time>2024-01-01T10:00:00Z</start-time>\n  </session>\n" +
						participant("EBESExQVFhcYGRobHB0eHw==", "sip:1000@127.0.0.1"))));
		assertEquals(1, rs.csList.get(0).pList.size());

		rs = SiprecOrmUtility.updateRecordingSession(rs, SiprecXmlUtility.getRecordingSession(
				metadata("partial", participant("ICEiIyQlJicoKSorLC0uLw==", "sip:2000@127.0.0.1"))));
		assertEquals(2, rs.csList.get(0).pList.size());
		assertEquals("sip:2000@127.0.0.1", rs.csList.get(0).pList.get(1).nameIdList.get(0).aor);
	}
}
