package com.dorlatro.appliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dorlatro.appliance.rtpms.RtpExtensionType;
import com.dorlatro.appliance.rtpms.RtpMediaServer;
import com.dorlatro.appliance.rtpms.RtpMediaServerConfiguration;
import com.dorlatro.appliance.rtpms.RtpMediaServerProperties;
import com.dorlatro.appliance.rtpms.RtpMulticastSap;
import com.dorlatro.appliance.rtpms.RtpSap;
import com.dorlatro.appliance.rtpms.RtpSessionManager;
import com.dorlatro.ipc.IpcMessage;
import com.dorlatro.media.AudioCodecType;
import com.dorlatro.metadata.SessionMetaData;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An RTP sender streams three A-law packets to a unicast access point; after the voice activity
 * timeout the session is published with its audio on the session topic.
 */
public class RtpMediaServerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 20000)
	public void rtpStreamBecomesSession() throws Exception {
		int port = SessionTopicReader.freeEvenUdpPort();
		RtpMediaServerConfiguration cfg = new RtpMediaServerConfiguration(
				new RtpMediaServerProperties(tmp.newFolder().getPath() + "/rtpms.properties"));
		cfg.setRtpSaps(new RtpSap[] {new RtpSap("127.0.0.1", Integer.toString(port), 1, -1, 101, -1, RtpExtensionType.NONE)});
		cfg.setRtpMulticastSaps(new RtpMulticastSap[0]);

		// without an activation key the server does not start
		RtpMediaServer server = new RtpMediaServer(cfg);
		server.start();
		assertFalse(server.isActive());

		SessionTopicReader reader = new SessionTopicReader("rtpmsTestTopic");
		RtpSessionManager sessionManager = new RtpSessionManager(cfg, reader.newPublisher(), 1);
		sessionManager.open();
		try (DatagramSocket peer = new DatagramSocket()) {
			for (int seqNo = 1; seqNo <= 3; seqNo++) {
				byte[] b = SessionTopicReader.rtpPacket(8, seqNo, null, new byte[160]);
				peer.send(new DatagramPacket(b, b.length, InetAddress.getByName("127.0.0.1"), port));
				Thread.sleep(20);
			}
			List<IpcMessage> messages = reader.readSession(10000);

			SessionTopicReader.assertAudioSession(messages, AudioCodecType.G711A, 3);
			SessionMetaData smd = SessionTopicReader.getMetaData(messages.get(0));
			assertEquals("127.0.0.1:" + peer.getLocalPort(), smd.getParticipants().get(0).getAddress());
			assertEquals("127.0.0.1:" + port, smd.getParticipants().get(1).getAddress());
			assertEquals(0, sessionManager.getActiveSessionCnt());
		} finally {
			sessionManager.close();
		}
	}
}
