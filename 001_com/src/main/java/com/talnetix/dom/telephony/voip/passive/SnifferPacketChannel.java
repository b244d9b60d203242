package com.talnetix.dom.telephony.voip.passive;

import com.talnetix.dom.telephony.TelephonyProviderException;
import com.talnetix.dom.telephony.voip.Packet;
import com.talnetix.dom.telephony.voip.PacketChannel;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives the packets an external sniffer client captured and forwards, over UDP
 * (one or more framed packets per datagram) or TCP (a stream of framed packets,
 * the client connects to us). Each framed packet is
 * <pre>
 * packet_size payload_type dstaddress dstport srcaddress srcport payload
 * short       byte         4 bytes    short   4 bytes    short   byte[]
 * </pre>
 * as described by PacketChannel; heartbeats (payload type 3) only keep the link
 * alive and are not passed on.
 */
public class SnifferPacketChannel implements PacketChannel {

	public static final int UDP = 1;
	public static final int TCP = 2;

	/**
	 * @param protocol UDP or TCP
	 * @param serviceAddress address and port to receive on
	 */
	public SnifferPacketChannel(int protocol, InetSocketAddress serviceAddress) {
		this.protocol = protocol;
		this.serviceAddress = serviceAddress;
		packetQueue = new LinkedList();
		clients = new LinkedList();
		sourceFilters = ConcurrentHashMap.newKeySet();
		destinationFilters = ConcurrentHashMap.newKeySet();
		logger.info("Sniffer Packet Channel ready.");
	}

	public void open() throws TelephonyProviderException {
		try {
			if (protocol == TCP) {
				serverChannel = ServerSocketChannel.open();
				serverChannel.configureBlocking(false);
				serverChannel.socket().setReuseAddress(true);
				serverChannel.bind(serviceAddress);
			} else {
				datagramChannel = DatagramChannel.open();
				datagramChannel.configureBlocking(false);
				datagramChannel.bind(serviceAddress);
			}
		} catch (IOException e) {
			close();
			throw new TelephonyProviderException("Cannot receive sniffer packets on " + serviceAddress, e);
		}
		logger.info("Receiving sniffer packets by " + (protocol == TCP ? "TCP" : "UDP") + " on " + serviceAddress);
	}

	public void close() {
		closeQuietly(datagramChannel);
		datagramChannel = null;
		closeQuietly(serverChannel);
		serverChannel = null;
		Iterator itr = clients.iterator();
		while (itr.hasNext()) {
			closeQuietly(((Client) itr.next()).channel);
		}
		clients.clear();
		packetQueue.clear();
		sourceFilters.clear();
		destinationFilters.clear();
	}

	/**
	 * Hands out the next received packet. When none is queued, whatever has arrived
	 * meanwhile is read into the queue and null is returned, so that one round of
	 * packet processing never runs on forever.
	 */
	public ByteBuffer getPacket(ByteBuffer buffer) throws TelephonyProviderException {
		while (!packetQueue.isEmpty()) {
			byte[] frame = (byte[]) packetQueue.remove(0);
			if (frame.length > buffer.remaining()) {
				logger.debug("Dropping sniffer packet of " + frame.length + " bytes, too large");
				continue;
			}
			buffer.put(frame);
			return buffer;
		}

		try {
			if (datagramChannel != null) {
				readDatagrams();
			}
			if (serverChannel != null) {
				acceptClients();
				readClients();
			}
		} catch (IOException e) {
			throw new TelephonyProviderException(e);
		}
		return null;
	}

	public InetSocketAddress addRtpSourceFilter(InetSocketAddress address) {
		return sourceFilters.add(address) ? address : null;
	}

	public InetSocketAddress removeRtpSourceFilter(InetSocketAddress address) {
		return sourceFilters.remove(address) ? address : null;
	}

	public InetSocketAddress addRtpDestinationFilter(InetSocketAddress address) {
		return destinationFilters.add(address) ? address : null;
	}

	public InetSocketAddress removeRtpDestinationFilter(InetSocketAddress address) {
		return destinationFilters.remove(address) ? address : null;
	}

	// ------------------------------------------------------------------

	private void readDatagrams() throws IOException {
		for (int cnt = 0; cnt < MAX_READS; cnt++) {
			receiveBuffer.clear();
			if (datagramChannel.receive(receiveBuffer) == null) {
				break;
			}
			receiveBuffer.flip();
			// a datagram carries whole framed packets
			while (receiveBuffer.remaining() >= MIN_FRAME_SIZE) {
				int size = receiveBuffer.getShort(receiveBuffer.position()) & 0xFFFF;
				if (size < MIN_FRAME_SIZE || size > receiveBuffer.remaining()) {
					logger.debug("Bad sniffer datagram, frame size " + size);
					break;
				}
				takeFrame(receiveBuffer, size);
			}
		}
	}

	private void acceptClients() throws IOException {
		SocketChannel sc;
		while ((sc = serverChannel.accept()) != null) {
			sc.configureBlocking(false);
			clients.add(new Client(sc));
			logger.info("Sniffer client connected from " + sc.getRemoteAddress());
		}
	}

	private void readClients() {
		Iterator itr = clients.iterator();
		while (itr.hasNext()) {
			Client client = (Client) itr.next();
			if (!readClient(client)) {
				logger.info("Sniffer client disconnected");
				closeQuietly(client.channel);
				itr.remove();
			}
		}
	}

	/**
	 * Reads what a client sent and queues its complete frames.
	 * @return false if the connection is closed or out of step
	 */
	private boolean readClient(Client client) {
		ByteBuffer in = client.buffer;
		for (int cnt = 0; cnt < MAX_READS; cnt++) {
			int read;
			try {
				read = client.channel.read(in);
			} catch (IOException e) {
				logger.warn("Sniffer client read problem: " + e.getMessage());
				return false;
			}
			if (read < 0) {
				return false;
			}
			in.flip();
			while (in.remaining() >= 2) {
				int size = in.getShort(in.position()) & 0xFFFF;
				if (size < MIN_FRAME_SIZE) {
					logger.error("Sniffer client stream out of step, frame size " + size);
					return false;
				}
				if (size > in.remaining()) {
					break;
				}
				takeFrame(in, size);
			}
			in.compact();
			if (read == 0) {
				break;
			}
		}
		return true;
	}

	/**
	 * Takes one frame of the given size from the buffer and queues it unless it is
	 * a heartbeat or an RTP packet no filter asks for.
	 */
	private void takeFrame(ByteBuffer from, int size) {
		byte[] frame = new byte[size];
		from.get(frame);
		byte type = frame[2];
		if (type == Packet.HEARTBEAT) {
			return;
		}
		if (type == Packet.RTP && size >= Packet.PAYLOAD_OFFSET && !isWanted(frame)) {
			return;
		}
		packetQueue.add(frame);
	}

	/**
	 * An RTP packet passes when no filter is set or its source or destination is
	 * one of the filter addresses.
	 */
	private boolean isWanted(byte[] frame) {
		if (sourceFilters.isEmpty() && destinationFilters.isEmpty()) {
			return true;
		}
		return destinationFilters.contains(getAddress(frame, 3))
			|| sourceFilters.contains(getAddress(frame, 9));
	}

	private static InetSocketAddress getAddress(byte[] frame, int offset) {
		byte[] ip = new byte[] { frame[offset], frame[offset + 1], frame[offset + 2], frame[offset + 3] };
		int port = ((frame[offset + 4] & 0xFF) << 8) | (frame[offset + 5] & 0xFF);
		try {
			return new InetSocketAddress(InetAddress.getByAddress(ip), port);
		} catch (UnknownHostException e) {
			return null;
		}
	}

	private static void closeQuietly(java.nio.channels.Channel channel) {
		if (channel == null) {
			return;
		}
		try {
			channel.close();
		} catch (IOException e) {
			// closing anyway
		}
	}

	/**
	 * A connected TCP sniffer client and the bytes of its next frames.
	 */
	private static class Client {
		Client(SocketChannel channel) {
			this.channel = channel;
			this.buffer = ByteBuffer.allocate(CLIENT_BUFFER_SIZE);
		}

		final SocketChannel channel;
		final ByteBuffer buffer;
	}

	/** Size and type bytes: the smallest frame (a heartbeat). */
	private static final int MIN_FRAME_SIZE = 3;
	/** Reads per socket and round. */
	private static final int MAX_READS = 500;
	/** Holds at least one frame of the largest size. */
	private static final int CLIENT_BUFFER_SIZE = 65536 + 8192;

	private final int protocol;
	private final InetSocketAddress serviceAddress;
	private DatagramChannel datagramChannel;
	private ServerSocketChannel serverChannel;
	private final List clients;
	private final List packetQueue;
	private final ByteBuffer receiveBuffer = ByteBuffer.allocate(65536);
	private final Set sourceFilters;
	private final Set destinationFilters;

	private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.sniffer");
}
