package com.dorlatro.appliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorlatro.appliance.rtspms.RtspMediaServerConfiguration;
import com.dorlatro.appliance.rtspms.RtspMediaServerProperties;
import com.dorlatro.appliance.rtspms.RtspSessionManager;
import com.dorlatro.ipc.IpcMessage;
import com.dorlatro.media.AudioCodecType;
import com.dorlatro.metadata.SessionMetaData;
import com.dorlatro.stream.rtsp.RtspStack;
import com.dorlatro.stream.rtsp.nio.RtspListener;
import com.dorlatro.stream.rtsp.nio.RtspListenerFactory;
import com.dorlatro.stream.rtsp.nio.RtspServerTcpSocket;

import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.rtsp.RtspResponseStatuses;
import io.netty.handler.codec.rtsp.RtspVersions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An RTSP client records one A-law track over UDP (ANNOUNCE, SETUP, RECORD, three RTP packets,
 * TEARDOWN); the recording is published as a session.
 */
public class RtspMediaServerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private BufferedReader in;
	private OutputStream out;

	/**
	 * Sends a request and returns the response headers, the status line under "status".
	 */
	private Map<String, String> request(String request) throws Exception {
		out.write(request.getBytes(StandardCharsets.UTF_8));
		out.flush();
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("status", in.readLine());
		String line;
		while ((line = in.readLine()) != null && !line.isEmpty()) {
			int colon = line.indexOf(':');
			headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
		}
		return headers;
	}

	@Test(timeout = 20000)
	public void rtspRecordingBecomesSession() throws Exception {
		int rtspPort;
		try (ServerSocket s = new ServerSocket(0)) {
			rtspPort = s.getLocalPort();
		}
		RtspMediaServerConfiguration cfg = new RtspMediaServerConfiguration(
				new RtspMediaServerProperties(tmp.newFolder().getPath() + "/rtspms.properties"));
		cfg.setRtspIp("127.0.0.1");
		cfg.setRtspPort(rtspPort);
		cfg.setRtspTrace(true);
		cfg.setRtpIp("127.0.0.1");
		cfg.setRtpPortBase(SessionTopicReader.freeEvenUdpPort());
		cfg.setPublicRtspIp("");
		cfg.setPublicRtspPort(-1);
		cfg.setPublicRtpIp("");
		cfg.setPublicRtpPortBase(-1);

		SessionTopicReader reader = new SessionTopicReader("rtspmsTestTopic");
		RtspSessionManager sessionManager = new RtspSessionManager(cfg, reader.newPublisher(), 1);
		sessionManager.open();
		String url = "rtsp://127.0.0.1:" + rtspPort + "/live";
		try (Socket rtsp = new Socket("127.0.0.1", rtspPort); DatagramSocket rtp = new DatagramSocket()) {
			in = new BufferedReader(new InputStreamReader(rtsp.getInputStream(), StandardCharsets.UTF_8));
			out = rtsp.getOutputStream();

			String sdp = "v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=test\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n" +
				"m=audio 0 RTP/AVP 8\r\na=rtpmap:8 PCMA/8000\r\na=control:streamid=0\r\n";
			assertTrue(request("ANNOUNCE " + url + " RTSP/1.0\r\nCSeq: 1\r\nContent-Type: application/sdp\r\n" +
				"Content-Length: " + sdp.length() + "\r\n\r\n" + sdp).get("status").contains("200"));
			Map<String, String> setup = request("SETUP " + url + "/streamid=0 RTSP/1.0\r\nCSeq: 2\r\n" +
				"Transport: RTP/AVP/UDP;unicast;client_port=" + rtp.getLocalPort() + "-" + (rtp.getLocalPort() + 1) +
				";mode=record\r\n\r\n");
			assertTrue(setup.get("status").contains("200"));
			String sid = setup.get("session");
			Matcher m = Pattern.compile("server_port=(\\d+)").matcher(setup.get("transport"));
			assertTrue(m.find());
			int serverPort = Integer.parseInt(m.group(1));
			assertTrue(request("RECORD " + url + " RTSP/1.0\r\nCSeq: 3\r\nSession: " + sid + "\r\n\r\n")
				.get("status").contains("200"));

			for (int seqNo = 1; seqNo <= 3; seqNo++) {
				byte[] b = SessionTopicReader.rtpPacket(RtpMediaStream.PCMA_PT, seqNo, null, new byte[160]);
				rtp.send(new DatagramPacket(b, b.length, InetAddress.getByName("127.0.0.1"), serverPort));
				Thread.sleep(20);
			}
			Thread.sleep(200);
			assertTrue(request("TEARDOWN " + url + " RTSP/1.0\r\nCSeq: 4\r\nSession: " + sid + "\r\n\r\n")
				.get("status").contains("200"));
			List<IpcMessage> messages = reader.readSession(10000);

			SessionTopicReader.assertAudioSession(messages, AudioCodecType.G711A, 3);
			SessionMetaData smd = SessionTopicReader.getMetaData(messages.get(0));
			assertEquals("127.0.0.1:" + rtsp.getLocalPort(), smd.getParticipants().get(0).getAddress());
			assertEquals(url, smd.getParticipants().get(1).getAddress());
		} finally {
			sessionManager.close();
		}
	}

	/**
	 * The listening socket has no connection to send on: a send through its transaction fails
	 * with an IOException that names no peer.
	 */
	@Test(timeout = 10000)
	public void sendOnTheListeningSocketFailsWithAnIOException() throws Exception {
		RtspStack rtspStack = new RtspStack();
		rtspStack.start();
		RtspServerTcpSocket serverSocket = rtspStack.createServerSocket(new RtspListenerFactory() {
			@Override
			public RtspListener getListener() {
				return null;
			}
		}, new InetSocketAddress("127.0.0.1", 0));
		try {
			serverSocket.getTransaction().sendAndWait(
					new DefaultFullHttpResponse(RtspVersions.RTSP_1_0, RtspResponseStatuses.OK));
			fail("The listening socket sent a response");
		} catch (IOException e) {
			assertEquals("Cannot send RTSP response to null", e.getMessage());
		} finally {
			serverSocket.close();
			rtspStack.stop();
		}
	}
}
