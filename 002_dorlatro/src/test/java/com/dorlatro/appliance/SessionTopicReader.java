package com.dorlatro.appliance;

import static org.junit.Assert.assertEquals;

import com.dorlatro.ipc.IpcMessage;
import com.dorlatro.ipc.broker.embedded.EmbeddedIpcBroker;
import com.dorlatro.ipc.broker.embedded.EmbeddedIpcMessageSender;
import com.dorlatro.ipc.topic.session.AudioStreamStartPayload;
import com.dorlatro.ipc.topic.session.MediaIpcMessage;
import com.dorlatro.ipc.topic.session.SessionIpcMessage;
import com.dorlatro.ipc.topic.session.SessionIpcMessageType;
import com.dorlatro.media.AudioCodecType;
import com.dorlatro.metadata.SessionMetaData;
import com.dorlatro.metadata.xml.SessionMetaDataXmlUtility;
import com.dorlatro.protocol.rtp.RtpPacket;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test side of the session topic: reads what a media server published on the embedded broker,
 * as GenV does, and checks its numbering. Also builds the RTP packets the test peers send.
 */
class SessionTopicReader {
	private String topic;
	private List<IpcMessage> messages = new ArrayList<IpcMessage>();

	SessionTopicReader(String topic) {
		this.topic = topic;
	}

	SessionPublisher newPublisher() {
		return new SessionPublisher(new EmbeddedIpcMessageSender(topic), false);
	}

	/**
	 * Reads the topic until a session END arrives or the time is up.
	 */
	List<IpcMessage> readSession(long timeoutMs) throws InterruptedException {
		long endTime = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < endTime) {
			for (IpcMessage m : EmbeddedIpcBroker.getInstance().poll(topic)) {
				messages.add(m);
				if (m instanceof SessionIpcMessage && ((SessionIpcMessage) m).messageType == SessionIpcMessageType.END) {
					return messages;
				}
			}
			Thread.sleep(20);
		}
		return messages;
	}

	/**
	 * The message types in order, e.g. ANNOUNCEMENT, START, AUDIO_STREAM_START, ...
	 */
	private static List<String> types(List<IpcMessage> messages) {
		List<String> types = new ArrayList<String>();
		for (IpcMessage m : messages) {
			types.add((m instanceof SessionIpcMessage) ? ((SessionIpcMessage) m).messageType.name()
					: ((MediaIpcMessage) m).messageType.name());
		}
		return types;
	}

	/**
	 * Checks that the session and each stream are numbered 1, 2, 3, ... as GenV expects.
	 */
	private static void assertSequenced(List<IpcMessage> messages) {
		long sessionSeqNo = 0;
		Map<Integer, Long> streamSeqNo = new HashMap<Integer, Long>();
		for (IpcMessage m : messages) {
			if (m instanceof SessionIpcMessage) {
				assertEquals(++sessionSeqNo, ((SessionIpcMessage) m).sequenceNumber);
			} else {
				MediaIpcMessage mm = (MediaIpcMessage) m;
				long next = streamSeqNo.containsKey(mm.streamNumber) ? streamSeqNo.get(mm.streamNumber) + 1 : 1;
				assertEquals(next, mm.sequenceNumber);
				streamSeqNo.put(mm.streamNumber, next);
			}
		}
	}

	/**
	 * Checks that the messages are one session with one audio stream of the codec and the
	 * number of segments, numbered as GenV expects.
	 */
	static void assertAudioSession(List<IpcMessage> messages, AudioCodecType codec, int segments) throws Exception {
		List<String> expected = new ArrayList<String>(Arrays.asList("ANNOUNCEMENT", "START", "AUDIO_STREAM_START"));
		expected.addAll(Collections.nCopies(segments, "AUDIO_SEGMENT"));
		expected.addAll(Arrays.asList("STREAM_END", "END"));
		assertEquals(expected, types(messages));
		assertSequenced(messages);
		assertEquals(codec, getCodec(messages.get(2)));
	}

	static SessionMetaData getMetaData(IpcMessage m) throws Exception {
		return SessionMetaDataXmlUtility.fromXmlBytes(((SessionIpcMessage) m).messagePayload);
	}

	private static AudioCodecType getCodec(IpcMessage m) throws Exception {
		AudioStreamStartPayload p = new AudioStreamStartPayload();
		p.fromByteArray(((MediaIpcMessage) m).messagePayload);
		return p.mediaFormat.codecType;
	}

	static byte[] rtpPacket(int payloadType, int seqNo, byte[] extension, byte[] payload) {
		RtpPacket p = new RtpPacket();
		p.setPayloadType(payloadType);
		p.setSequenceNumber(seqNo);
		p.setTimeStamp(seqNo * 160L);
		p.setSsrcIdentifier(0x1234);
		p.setExtension(extension);
		p.setPayload(payload);
		return p.asBytes();
	}

	static int freeEvenUdpPort() throws Exception {
		while (true) {
			try (DatagramSocket s = new DatagramSocket(0)) {
				int port = s.getLocalPort();
				if (port % 2 == 0 && port < 65000) {
					return port;
				}
			}
		}
	}
}
