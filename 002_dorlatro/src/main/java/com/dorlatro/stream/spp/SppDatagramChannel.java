package com.dorlatro.stream.spp;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.List;

/**
 * This class encapsulates a channel used for subscribing to recording service
 * streaming data.
 */
public class SppDatagramChannel {
	/**
	 * Null until bind or connect is called, and again after close; the other methods treat null as
	 * closed.
	 */
	private DatagramChannel dc = null;

	/**
	 * Allows for resource cleanup.
	 * 
	 * @throws Throwable
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			close();
		} finally {
			super.finalize();
		}
	}

	/**
	 * Returns the local endpoint address for the channel.
	 * 
	 * @return the local endpoint address or <code>null</code> if no channel
	 */
	public SocketAddress getLocalAddress() {
		return dc == null ? null : dc.socket().getLocalSocketAddress();
	}

	/**
	 * Returns the remote address for the channel.
	 * 
	 * @return the remote address or <code>null</code> if not connected
	 */
	public SocketAddress getRemoteAddress() {
		return dc == null ? null : dc.socket().getRemoteSocketAddress();
	}

	/**
	 * Attempts to bind the channel to a local address.
	 * 
	 * @param localAddress
	 *            the local address specifying the address to bind to
	 * @throws IOException
	 *             on IO error
	 */
	public void bind(InetSocketAddress localAddress) throws IOException {
		try {
			dc = DatagramChannel.open();
			dc.configureBlocking(true);
			// Lets a receiver be bound again to the same port after a stop and start without
			// waiting for the old socket to be released.
			dc.socket().setReuseAddress(true);
			dc.bind(localAddress);
		}
		catch (IOException e) {
			// Closes a channel that was opened but failed to configure or bind, so no socket is
			// left open, then rethrows the original error.
			if (dc != null) {
				try {
					dc.close();
				}
				catch (IOException ie) {
				}
			}
			throw e;
		}
	}

	/**
	 * Attempts to connect the channel to a remote address.
	 * 
	 * @param remoteAddress
	 *            the address to connect to
	 * @throws IOException
	 *             on IO error
	 */
	public void connect(InetSocketAddress remoteAddress) throws IOException {
		try {
			dc = DatagramChannel.open();
			dc.configureBlocking(true);
			dc.connect(remoteAddress);
		}
		catch (IOException e) {
			if (dc != null) {
				try {
					dc.close();
				}
				catch (IOException ie) {
				}
			}
			throw e;
		}
	}

	/**
	 * Indicates if the channel is open.
	 * 
	 * @return true if open, false otherwise
	 */
	public boolean isOpen() {
		return dc == null ? false : dc.isOpen();
	}

	/**
	 * Closes the channel.
	 * 
	 * @throws IOException
	 *             on IO error
	 */
	public void close() throws IOException {
		if (dc != null) {
			dc.close();
		}
		// Clearing the reference makes close safe to call twice, including from finalize.
		dc = null;
	}

	/**
	 * Sends a stream packet on the channel.
	 * 
	 * @param packet
	 *            the packet to be sent
	 * @throws IOException
	 *             on I/O error
	 */
	public void send(SppPacket packet) throws IOException {
		if (!isOpen()) {
			throw new IOException("Channel is closed");
		}

		byte[] packetBytes = SppPacketEncoder.getBytes(packet);
		if (packetBytes == null) {
			throw new IOException("Cannot serialize packet");
		}

		ByteBuffer bb = ByteBuffer.wrap(packetBytes);
		// Sends to the connected peer, so this works only on a channel set up with connect.
		dc.send(bb, dc.getRemoteAddress());
	}

	/**
	 * Receives a list of stream packets on the channel.
	 * 
	 * @return a list of stream packets or <code>null</code> if none are
	 *         available
	 * @throws IOException
	 *             on I/O error
	 */
	public List<SppPacket> receive() throws IOException {
		if (!isOpen()) {
			return null;
		}

		// Allocate the receive buffer
		ByteBuffer rcvBuffer = ByteBuffer.allocate(2048);
		InetSocketAddress remoteAddress = (InetSocketAddress) dc.receive(rcvBuffer);
		if (remoteAddress == null) {
			return null;
		}

		// The whole 2048-byte backing array is passed on, not just the bytes received, so the
		// decoder stops at the first spot that lacks the header.
		rcvBuffer.rewind();
		byte[] packetBytes = rcvBuffer.array();
		try {
			return SppPacketEncoder.getPackets(packetBytes);
		}
		catch (IllegalArgumentException e) {
			// Turns a decode failure (unknown type or action, short buffer) into an IOException,
			// which ends the receiver task.
			throw new IOException("Cannot create stream packet", e);
		}
	}
}
