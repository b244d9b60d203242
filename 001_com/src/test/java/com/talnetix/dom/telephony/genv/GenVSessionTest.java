package com.talnetix.dom.telephony.genv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talnetix.app.bom.Recording;
import com.talnetix.app.services.NetworkService;
import com.talnetix.base.db.RecordingMetaDataDAO;
import com.talnetix.base.db.SystemDB;
import com.talnetix.base.search.SearchCriteria;
import com.talnetix.base.settings.RecordingServiceProviderSettings;
import com.talnetix.base.settings.RtpStreamServiceSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.recorder.Recorder;
import com.talnetix.dom.telephony.genv.ni.GenVConnectorContext;
import com.talnetix.dom.telephony.genv.ni.GenVRtpmsConnector;
import com.talnetix.dom.telephony.genv.ri.GenVEventListenerRegistrar;
import com.talnetix.dom.telephony.genv.ri.GenVSessionManager;
import com.talnetix.dom.telephony.voip.ChannelAllocator;
import com.talnetix.dom.telephony.voip.VoipChannelFixture;
import com.dorlatro.ipc.IpcMessageDispatcher;
import com.dorlatro.ipc.IpcMessageReceiverTimer;
import com.dorlatro.ipc.broker.embedded.EmbeddedIpcMessageReceiver;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * An RTP stream sent to the RTP media server on 127.0.0.1 becomes a GenV session and a
 * recording. GenV takes its channels from the channel licence, so the test starts behind that
 * check: it sets up what GenVProvider.initialise does (session manager on the channel range,
 * RTP media server connector, session topic dispatcher) for a licence of two VoIP channels.
 */
public class GenVSessionTest {

	@Test(timeout = 60000)
	public void rtpStreamIsRecorded() throws Exception {
		VoipChannelFixture channels = new VoipChannelFixture(2);
		EmbeddedDB db = EmbeddedDB.getInstance();
		RecordingServiceProviderSettings savedSettings = db.getRecordingServiceProviderSettings();
		int port = freeEvenUdpPort();
		RtpStreamServiceSettings rss = new RtpStreamServiceSettings();
		rss.setIpAddress("127.0.0.1");
		rss.setUdpPort(Integer.toString(port));
		rss.setVoxTimeout(1);
		List services = new LinkedList();
		services.add(rss);
		RecordingServiceProviderSettings rsps = new RecordingServiceProviderSettings();
		rsps.setRtpStreamServices(services);
		db.setRecordingServiceProviderSettings(rsps);

		GenVEventListenerRegistrar elr = new GenVEventListenerRegistrar();
		elr.setChannelRange(channels.getStartChannel(), channels.getEndChannel());
		ChannelAllocator.getInstance().setChannelRange(channels.getStartChannel(), channels.getEndChannel());
		GenVSessionManager sessionManager = new GenVSessionManager(ChannelAllocator.getInstance(), elr);
		sessionManager.initialise();
		sessionManager.addCallEventListener(Recorder.getInstance());
		sessionManager.startRecording(Recorder.getInstance());
		GenVConnectorContext context = new GenVConnectorContext();
		context.licensedChannelCnt = 2;
		context.inetList = NetworkService.getInstance().getInetInterfaces();
		GenVRtpmsConnector rtpms = new GenVRtpmsConnector();
		rtpms.init(context);
		rtpms.startProcessing();
		IpcMessageReceiverTimer timer = new IpcMessageReceiverTimer();
		timer.scheduleWithFixedDelay(new IpcMessageDispatcher(new EmbeddedIpcMessageReceiver(
				GenVProviderConstants.IPC_SESSION_TOPIC), sessionManager, 0L, TimeUnit.MILLISECONDS),
				100L, 100L, TimeUnit.MILLISECONDS);

		try (DatagramSocket peer = new DatagramSocket()) {
			for (int seqNo = 1; seqNo <= 100; seqNo++) {
				byte[] b = VoipChannelFixture.rtp(seqNo, 0x3333);
				peer.send(new DatagramPacket(b, b.length, InetAddress.getByName("127.0.0.1"), port));
				Thread.sleep(20);
			}

			Recording rec = channels.awaitStored(20000);
			assertNotNull("no recording stored", rec);
			assertEquals("127.0.0.1:" + peer.getLocalPort(), rec.getRawFromCli());
			assertEquals("127.0.0.1:" + port, rec.getRawToCli());
			assertTrue(rec.getCallLength() >= 1000);
			assertTrue(new File(rec.getFileName()).length() > 8000);
			SearchCriteria sc = new SearchCriteria();
			sc.setFileName(true, rec.getFileName());
			assertEquals("recordings in the system DB", 1,
					new RecordingMetaDataDAO(SystemDB.getInstance()).find(sc).size());
		} finally {
			rtpms.stopProcessing();
			rtpms.fini();
			timer.shutdown();
			sessionManager.stopRecording(Recorder.getInstance());
			sessionManager.removeCallEventListener(Recorder.getInstance());
			sessionManager.shutdown();
			db.setRecordingServiceProviderSettings(savedSettings);
			channels.close();
		}
	}

	private static int freeEvenUdpPort() throws Exception {
		while (true) {
			try (DatagramSocket s = new DatagramSocket(0)) {
				if (s.getLocalPort() % 2 == 0 && s.getLocalPort() < 65000) {
					return s.getLocalPort();
				}
			}
		}
	}
}
