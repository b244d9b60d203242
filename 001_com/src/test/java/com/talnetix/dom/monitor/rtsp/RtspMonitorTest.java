package com.talnetix.dom.monitor.rtsp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talnetix.app.bom.Recording;
import com.talnetix.app.server.RunningServer;
import com.talnetix.base.settings.ExtensionConfiguration;
import com.talnetix.base.settings.RemoteManagerSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.recorder.DspFeed;
import com.talnetix.dom.recorder.Recorder;
import com.dorlatro.stream.spp.SppMediaPacket;
import com.dorlatro.stream.spp.SppPacket;
import com.dorlatro.stream.spp.SppPacketEncoder;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The RTSP monitor server (port base + 1) answers DESCRIBE, SETUP and PLAY for a channel that is
 * recording, and then streams the channel's media interleaved on the connection.
 */
public class RtspMonitorTest {

	private static final int LINE = 2;

	private final List<byte[]> interleaved = new ArrayList<byte[]>();

	@Test
	public void recordingChannelIsDescribedSetUpAndPlayed() throws Exception {
		RunningServer.get();
		RemoteManagerSettings rm = RunningServer.rmi();
		final int channel = EmbeddedDB.getInstance().getChannelConfiguration().getAnalogStartChannel() + LINE;
		int port = rm.getPortBase() + 1;
		String url = "rtsp://" + rm.getIpAddress() + ":" + port + "/monitor/" + channel;

		// where the extension policy forbids monitoring, PLAY is refused
		ExtensionConfiguration ec = EmbeddedDB.getInstance().getExtensionConfiguration();
		ec.getDefaultRecordingSettings().setMonitoringEnabled(false);
		EmbeddedDB.getInstance().setExtensionConfiguration(ec);
		try (Socket socket = new Socket(rm.getIpAddress(), port)) {
			socket.setSoTimeout(10000);
			OutputStream out = socket.getOutputStream();
			DataInputStream in = new DataInputStream(socket.getInputStream());
			request(out, in, "SETUP " + url, 1, "Session: 4710\r\nTransport: TRVR/SP/TCP;interleaved=0-1");
			String play = request(out, in, "PLAY " + url, 2, "Session: 4710");
			assertTrue(play, play.startsWith("RTSP/1.0 403"));
		} finally {
			ec.getDefaultRecordingSettings().setMonitoringEnabled(true);
			EmbeddedDB.getInstance().setExtensionConfiguration(ec);
		}

		long start = System.currentTimeMillis();
		DspFeed.trigger(LINE, true, start);
		assertTrue("call recording", DspFeed.until(() -> {
			for (Object o : Recorder.getInstance().getCurrentCalls()) {
				if (((Recording) o).getChannelNumber() == channel) {
					return true;
				}
			}
			return false;
		}));

		try (Socket socket = new Socket(rm.getIpAddress(), port)) {
			socket.setSoTimeout(10000);
			OutputStream out = socket.getOutputStream();
			DataInputStream in = new DataInputStream(socket.getInputStream());

			String describe = request(out, in, "DESCRIBE " + url, 1, "Accept: application/sdp");
			assertTrue(describe, describe.startsWith("RTSP/1.0 200"));
			assertTrue(describe, describe.contains("m=audio 0 TRVR/SP/TCP 99"));
			String setup = request(out, in, "SETUP " + url, 2,
					"Session: 4711\r\nTransport: TRVR/SP/TCP;interleaved=0-1");
			assertTrue(setup, setup.startsWith("RTSP/1.0 200"));
			assertTrue(setup, setup.contains("Transport: TRVR/SP/TCP;interleaved=0-1"));
			String play = request(out, in, "PLAY " + url, 3, "Session: 4711");
			assertTrue(play, play.startsWith("RTSP/1.0 200"));

			byte[] frame = DspFeed.frame(7);
			DspFeed.data(LINE, frame, start);
			SppMediaPacket media = null;
			while (media == null) {
				while (interleaved.isEmpty()) {
					read(in);
				}
				for (SppPacket p : SppPacketEncoder.getPackets(interleaved.remove(0))) {
					if (p instanceof SppMediaPacket) {
						media = (SppMediaPacket) p;
					}
				}
			}
			assertEquals(channel, media.getChannelNumber());
			assertArrayEquals(frame, media.getMediaSamples());

			String teardown = request(out, in, "TEARDOWN " + url, 4, "Session: 4711");
			assertTrue(teardown, teardown.startsWith("RTSP/1.0 200"));
		} finally {
			DspFeed.trigger(LINE, false, start + DspFeed.FRAME_TIME);
		}
	}

	private String request(OutputStream out, DataInputStream in, String line, int cseq, String headers)
			throws IOException {
		out.write((line + " RTSP/1.0\r\nCSeq: " + cseq + "\r\n" + headers + "\r\n\r\n")
				.getBytes(StandardCharsets.US_ASCII));
		out.flush();
		String response = null;
		while (response == null) {
			response = read(in);
		}
		return response;
	}

	/** Reads one message: an interleaved frame ($, channel, length, data) is kept, a response returned. */
	private String read(DataInputStream in) throws IOException {
		int first = in.readUnsignedByte();
		if (first == '$') {
			in.readUnsignedByte();
			byte[] data = new byte[in.readUnsignedShort()];
			in.readFully(data);
			interleaved.add(data);
			return null;
		}
		StringBuilder head = new StringBuilder().append((char) first);
		while (head.indexOf("\r\n\r\n") < 0) {
			head.append((char) in.readUnsignedByte());
		}
		int length = 0;
		for (String h : head.toString().split("\r\n")) {
			if (h.toLowerCase().startsWith("content-length:")) {
				length = Integer.parseInt(h.substring(15).trim());
			}
		}
		byte[] body = new byte[length];
		in.readFully(body);
		return head + new String(body, StandardCharsets.US_ASCII);
	}
}
