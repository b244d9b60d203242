package com.dorlatro.stream.spp;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class handles the communication of stream packets from a recorder to
 * subscribers via UDP unicast messages.
 */
public class SppPacketSender {
	private static Logger logger = LoggerFactory.getLogger(SppPacketSender.class);

	/**
	 * The channel is connected once here; after close the sender cannot be reopened.
	 */
	private SppDatagramChannel sdc = new SppDatagramChannel();
	private Object requestLock;

	/**
	 * Constructor.
	 * 
	 * @param remoteAddress
	 *            the address to send stream packets to
	 * @throws IOException
	 *             with error creating the class
	 */
	public SppPacketSender(InetSocketAddress remoteAddress) throws IOException {
		// Connect the datagram channel to the remote address
		sdc.connect(remoteAddress);

		if (logger.isDebugEnabled()) {
			logger.debug("Stream packet sender started on: " +
					sdc.getLocalAddress().toString());
		}

		requestLock = new Object(); // Serializes sends on the channel
	}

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
	 * Stops and closes the channel.
	 */
	public void close() {
		if (sdc != null && sdc.isOpen()) {
			if (logger.isDebugEnabled()) {
				logger.debug("Stream packet sender on: " + sdc.getLocalAddress().toString() +
						" stopping");
			}
			try {
				sdc.close();
			}
			catch (IOException e) {
			}
			// A null channel makes later sends throw IllegalStateException instead of IOException.
			sdc = null;
		}
		else {
			sdc = null;
		}
	}

	/**
	 * Sends the specified packet on the channel.
	 * 
	 * @param packet
	 *            the packet to send
	 * @throws IOException
	 *             on error
	 */
	public void send(SppPacket packet) throws IOException {
		// Sends are one at a time; close does not take this lock.
		synchronized (requestLock) {
			if (sdc == null || !sdc.isOpen()) {
				throw new IllegalStateException("SPP sender is not active");
			}
			sdc.send(packet);
		}
	}
}
