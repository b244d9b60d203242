package com.talnetix.dom.telephony.voip.passive;

import com.talnetix.dom.telephony.voip.Packet;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Stands for the external sniffer client in the tests: forwards "captured" packets to the
 * Sniffer Provider's service address by UDP over the loopback, one framed packet per datagram
 * (size, type, destination address and port, source address and port, payload).
 */
class SnifferClient implements Closeable {

	private final DatagramSocket socket;
	private final InetSocketAddress service;

	SnifferClient(InetSocketAddress service) throws IOException {
		this.socket = new DatagramSocket();
		this.service = service;
	}

	void heartbeat() throws IOException {
		byte[] frame = new byte[] {0, 3, Packet.HEARTBEAT};
		socket.send(new DatagramPacket(frame, frame.length, service));
	}

	void sip(InetSocketAddress src, InetSocketAddress dst, String message) throws IOException {
		send(Packet.SIP, src, dst, message.getBytes(StandardCharsets.UTF_8));
	}

	void rtp(InetSocketAddress src, InetSocketAddress dst, byte[] rtpPacket) throws IOException {
		send(Packet.RTP, src, dst, rtpPacket);
	}

	void send(byte type, InetSocketAddress src, InetSocketAddress dst, byte[] payload) throws IOException {
		ByteBuffer frame = ByteBuffer.allocate(Packet.PAYLOAD_OFFSET + payload.length);
		frame.putShort((short) frame.capacity());
		frame.put(type);
		frame.put(dst.getAddress().getAddress());
		frame.putShort((short) dst.getPort());
		frame.put(src.getAddress().getAddress());
		frame.putShort((short) src.getPort());
		frame.put(payload);
		socket.send(new DatagramPacket(frame.array(), frame.capacity(), service));
	}

	public void close() {
		socket.close();
	}
}
