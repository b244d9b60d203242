package com.dorlatro.appliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorlatro.appliance.vrpms.VrpMediaServerConfiguration;
import com.dorlatro.appliance.vrpms.VrpMediaServerProperties;
import com.dorlatro.appliance.vrpms.VrpSessionManager;
import com.dorlatro.ipc.IpcMessage;
import com.dorlatro.media.AudioCodecType;
import com.dorlatro.metadata.SessionMetaData;
import com.dorlatro.protocol.mpt.MptAddressType;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A VRP gateway sends one group call: a start-of-call packet, two AMBE packets and an
 * end-of-call packet; the call is published as a session with an AMBE stream.
 */
public class VrpMediaServerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The 48 byte VRP extension (id 0xa001, 11 words): called, calling and source unit address,
	 * source channel, call type/state, flags, RSSI, BER, UUID, 2 spare bytes, encryption.
	 */
	private static byte[] vrpExtension(int callState) {
		ByteBuffer b = ByteBuffer.allocate(48);
		b.putShort((short) 0xa001).putShort((short) 11);
		b.putInt(0x000A207B);		// called: prefix 81, ident 123
		b.putInt(0x000A2141);		// calling: prefix 81, ident 321
		b.putInt(0x000A2141);
		b.putInt(1);
		b.put((byte) (0x10 | callState));	// group call
		b.put((byte) 0);
		b.put((byte) 0).put((byte) 0);
		b.putLong(0x0123456789abcdefL).putLong(0x0fedcba987654321L);
		b.putShort((short) 0);
		b.put((byte) 0).put((byte) 0).putInt(0);
		return b.array();
	}

	@Test(timeout = 20000)
	public void vrpCallBecomesSession() throws Exception {
		int port = SessionTopicReader.freeEvenUdpPort();
		VrpMediaServerConfiguration cfg = new VrpMediaServerConfiguration(
				new VrpMediaServerProperties(tmp.newFolder().getPath() + "/vrpms.properties"));
		cfg.setVrpIp("127.0.0.1");
		cfg.setVrpPort(port);
		cfg.setVrpTrace(false);
		cfg.setVoXTimeout(5);
		cfg.setAddressSchemeType(MptAddressType.MPT1327.name());

		SessionTopicReader reader = new SessionTopicReader("vrpmsTestTopic");
		VrpSessionManager sessionManager = new VrpSessionManager(cfg, reader.newPublisher(), 1);
		sessionManager.open();
		try (DatagramSocket peer = new DatagramSocket()) {
			byte[][] call = {
				SessionTopicReader.rtpPacket(VrpSessionManager.AMBE_PT, 1, vrpExtension(1), null),
				SessionTopicReader.rtpPacket(VrpSessionManager.AMBE_PT, 2, vrpExtension(0), new byte[24]),
				SessionTopicReader.rtpPacket(VrpSessionManager.AMBE_PT, 3, vrpExtension(0), new byte[24]),
				SessionTopicReader.rtpPacket(VrpSessionManager.AMBE_PT, 4, vrpExtension(2), null)
			};
			for (byte[] b : call) {
				peer.send(new DatagramPacket(b, b.length, InetAddress.getByName("127.0.0.1"), port));
				Thread.sleep(20);
			}
			List<IpcMessage> messages = reader.readSession(10000);

			SessionTopicReader.assertAudioSession(messages, AudioCodecType.AMBE_34, 2);
			SessionMetaData smd = SessionTopicReader.getMetaData(messages.get(0));
			assertTrue(smd.getMulticast());
			assertEquals("321-81", smd.getParticipants().get(0).getAddress());
			assertEquals("123-81", smd.getParticipants().get(1).getAddress());
		} finally {
			sessionManager.close();
		}
	}
}
