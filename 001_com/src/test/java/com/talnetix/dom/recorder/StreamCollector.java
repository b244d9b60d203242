package com.talnetix.dom.recorder;

import com.talnetix.base.audio.streaming.StreamMediaPacket;
import com.talnetix.base.audio.streaming.StreamPacket;
import com.talnetix.base.audio.streaming.StreamPacketListener;
import com.talnetix.base.audio.streaming.StreamPacketReceiver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Test helper: receives on a free local UDP port the stream packets that live monitoring and
 * remote playback send, and keeps the media samples in the order they came.
 */
public final class StreamCollector implements StreamPacketListener {

	private final InetSocketAddress address;
	private final StreamPacketReceiver receiver;
	private final ByteArrayOutputStream samples = new ByteArrayOutputStream();
	private int mediaPackets;

	public StreamCollector() throws IOException {
		try (DatagramSocket probe = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			address = new InetSocketAddress("127.0.0.1", probe.getLocalPort());
		}
		receiver = new StreamPacketReceiver(address);
		receiver.setPacketListener(this);
		receiver.startProcessing();
	}

	public InetSocketAddress getAddress() {
		return address;
	}

	@Override
	public synchronized void handlePacket(StreamPacket packet) {
		if (packet instanceof StreamMediaPacket) {
			byte[] media = ((StreamMediaPacket) packet).getMediaSamples();
			if (media != null) {
				samples.write(media, 0, media.length);
			}
			mediaPackets++;
		}
	}

	public synchronized int getMediaPackets() {
		return mediaPackets;
	}

	public synchronized byte[] getSamples() {
		return samples.toByteArray();
	}

	public void close() {
		receiver.stopProcessing();
	}
}
