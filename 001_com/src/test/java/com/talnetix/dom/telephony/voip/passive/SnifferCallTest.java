package com.talnetix.dom.telephony.voip.passive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talnetix.app.bom.Recording;
import com.talnetix.base.db.RecordingMetaDataDAO;
import com.talnetix.base.db.SystemDB;
import com.talnetix.base.search.SearchCriteria;
import com.talnetix.base.settings.SnifferCallManagerType;
import com.talnetix.base.settings.SnifferClientConnectionType;
import com.talnetix.base.settings.SnifferProviderSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.recorder.Recorder;
import com.talnetix.dom.telephony.voip.ChannelAllocator;
import com.talnetix.dom.telephony.voip.EventListenerRegistrar;
import com.talnetix.dom.telephony.voip.VoipChannelFixture;
import com.talnetix.dom.telephony.voip.medpro.SdpStreamMediaProcessorPool;
import com.talnetix.tech.timer.SafeTimerTask;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;

/**
 * A SIP call seen by the sniffer client (INVITE, 200, ACK, RTP both ways, BYE) becomes a
 * recording. The Sniffer Provider takes its channels from the channel licence, so the test
 * starts behind that check: it sets up the provider's parts (network connector, SDP media
 * processors, SIP call manager and worker) as SnifferProvider.initialise does, on the
 * channels of a licence for two VoIP channels.
 */
public class SnifferCallTest {

	private static final InetSocketAddress CALLER = new InetSocketAddress("10.1.1.1", 5060);
	private static final InetSocketAddress CALLEE = new InetSocketAddress("10.1.1.2", 5060);
	private static final InetSocketAddress CALLER_RTP = new InetSocketAddress("10.1.1.1", 40000);
	private static final InetSocketAddress CALLEE_RTP = new InetSocketAddress("10.1.1.2", 40002);

	@Test(timeout = 60000)
	public void sniffedSipCallIsRecorded() throws Exception {
		VoipChannelFixture channels = new VoipChannelFixture(2);
		EmbeddedDB db = EmbeddedDB.getInstance();
		SnifferProviderSettings savedSettings = db.getSnifferProviderSettings();
		int port;
		try (DatagramSocket s = new DatagramSocket(0)) {
			port = s.getLocalPort();
		}
		db.setSnifferProviderSettings(new SnifferProviderSettings(SnifferCallManagerType.SIP,
				SnifferClientConnectionType.UDP, "lo", port, "127.0.0.1", new LinkedList(), false));

		int start = channels.getStartChannel();
		int end = channels.getEndChannel();
		final EventListenerRegistrar elr = EventListenerRegistrar.getInstance();
		elr.setChannelRange(start, end);
		ChannelAllocator.getInstance().setChannelRange(start, end);
		final SnifferNetworkConnector connector = new SnifferNetworkConnector();
		final SdpStreamMediaProcessorPool pool = new SdpStreamMediaProcessorPool(connector, start, end);
		SnifferProviderTimer timer = SnifferProviderTimer.getInstance();
		SipCallManager callManager = new SipCallManager(ChannelAllocator.getInstance(), pool, timer);
		connector.addSipProcessor(callManager);
		elr.addCallEventListener(Recorder.getInstance());
		elr.addMediaSink(Recorder.getInstance());
		timer.schedule(new SafeTimerTask("Sniffer test worker") {
			public void run() {
				connector.processPackets();
				pool.processMedia();
			}
		}, 0, 10);

		try (SnifferClient sniffer = new SnifferClient(new InetSocketAddress("127.0.0.1", port))) {
			sniffer.heartbeat();
			sniffer.sip(CALLER, CALLEE, sip("INVITE sip:2002@10.1.1.2 SIP/2.0", "1 INVITE", false, sdp(CALLER_RTP)));
			sniffer.sip(CALLEE, CALLER, sip("SIP/2.0 200 OK", "1 INVITE", true, sdp(CALLEE_RTP)));
			sniffer.sip(CALLER, CALLEE, sip("ACK sip:2002@10.1.1.2 SIP/2.0", "1 ACK", true, null));
			for (int seqNo = 1; seqNo <= 100; seqNo++) {
				sniffer.rtp(CALLER_RTP, CALLEE_RTP, VoipChannelFixture.rtp(seqNo, 0x1111));
				sniffer.rtp(CALLEE_RTP, CALLER_RTP, VoipChannelFixture.rtp(seqNo, 0x2222));
				Thread.sleep(20);
			}
			sniffer.sip(CALLER, CALLEE, sip("BYE sip:2002@10.1.1.2 SIP/2.0", "2 BYE", true, null));

			Recording rec = channels.awaitStored(20000);
			assertNotNull("no recording stored", rec);
			assertEquals("1001", rec.getRawFromCli());
			assertEquals("2002", rec.getRawToCli());
			assertTrue(rec.getCallLength() >= 1000);
			assertTrue(new File(rec.getFileName()).length() > 8000);
			SearchCriteria sc = new SearchCriteria();
			sc.setFileName(true, rec.getFileName());
			List found = new RecordingMetaDataDAO(SystemDB.getInstance()).find(sc);
			assertEquals("recordings in the system DB", 1, found.size());
			assertEquals("1001", ((Recording) found.get(0)).getRawFromCli());
		} finally {
			timer.cancel();
			callManager.shutdown();
			pool.shutdown();
			connector.shutdown();
			elr.removeMediaSink(Recorder.getInstance());
			elr.removeCallEventListener(Recorder.getInstance());
			db.setSnifferProviderSettings(savedSettings);
			channels.close();
		}
	}

	private static String sip(String firstLine, String cseq, boolean answered, String sdp) {
		StringBuilder sb = new StringBuilder();
		sb.append(firstLine).append("\r\n");
		sb.append("Via: SIP/2.0/UDP 10.1.1.1:5060;branch=z9hG4bK").append(cseq.replace(' ', '-')).append("\r\n");
		sb.append("Max-Forwards: 70\r\n");
		sb.append("From: <sip:1001@10.1.1.1>;tag=1001\r\n");
		sb.append("To: <sip:2002@10.1.1.2>").append(answered ? ";tag=2002" : "").append("\r\n");
		sb.append("Call-ID: sniffed-call@10.1.1.1\r\n");
		sb.append("CSeq: ").append(cseq).append("\r\n");
		sb.append("Contact: <sip:1001@10.1.1.1:5060>\r\n");
		if (sdp != null) {
			sb.append("Content-Type: application/sdp\r\n");
		}
		sb.append("Content-Length: ").append(sdp == null ? 0 : sdp.length()).append("\r\n\r\n");
		if (sdp != null) {
			sb.append(sdp);
		}
		return sb.toString();
	}

	private static String sdp(InetSocketAddress rtp) {
		String ip = rtp.getAddress().getHostAddress();
		return "v=0\r\no=- 1 1 IN IP4 " + ip + "\r\ns=-\r\nc=IN IP4 " + ip + "\r\nt=0 0\r\n"
				+ "m=audio " + rtp.getPort() + " RTP/AVP 8\r\na=rtpmap:8 PCMA/8000\r\n";
	}
}
