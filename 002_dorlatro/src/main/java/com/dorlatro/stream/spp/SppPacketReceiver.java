package com.dorlatro.stream.spp;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ClosedByInterruptException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class receives stream packets via UDP on a local address. Using an
 * instance of this class, a subscriber can register for stream packets of
 * specific recorders.
 */
public class SppPacketReceiver {
	/**
	 * Packets are dispatched by recorder ID to the registered listeners on one background thread.
	 */
	private static Logger logger = LoggerFactory.getLogger(SppPacketReceiver.class);

	/**
	 * This task runs to handle stream data from recorders.
	 */
	private class StreamingTask implements Runnable {

		public void run() {
			// Loops until the channel is closed or interrupted; any other I/O error also ends the
			// task after logging it.
			while (true) {
				// Get next packet on channel (could be NULL)
				List<SppPacket> spList = null;
				try {
					spList = sdc.receive();
				}
				catch (ClosedByInterruptException e) {
					return;
				}
				catch (IOException e) {
					logger.error("Unexpected", e);
					return;
				}
				// A null from receive means no datagram was read.
				if (spList == null) {
					continue;
				}

				// Find associated list of listeners and handle packet
				synchronized (requestLock) {
					if (listenersMap.isEmpty()) {
						continue;
					}

					for (SppPacket sp : spList) {
						int recorderId = sp.getRecorderId();
						List<SppPacketListener> listenersList = listenersMap.get(recorderId);
						if (listenersList == null) {
							continue;
						}

						for (SppPacketListener spl : new ArrayList<SppPacketListener>(listenersList)) {
							try {
								spl.handleSppPacket(sp);
							}
							catch (Throwable t) {
								logger.error("Unexpected", t);
							}
						}
					}
				}
			}
		}
	}

	private SppDatagramChannel sdc = null; // The receiving channel
	private InetSocketAddress localAddress; // The local address to bind to
	private Map<Integer, List<SppPacketListener>> listenersMap;
	private ExecutorService streamingService; // The streaming service
	private Future<?> streamingTaskFuture; // The streaming service task
	private Object requestLock; // Protects the listeners map

	/**
	 * Constructor.
	 * 
	 * @param localAddress
	 *            the address to bind to in order to receive stream packets
	 */
	public SppPacketReceiver(InetSocketAddress localAddress) {
		this.localAddress = localAddress;
		this.listenersMap = new HashMap<Integer, List<SppPacketListener>>();
		streamingService = null;
		streamingTaskFuture = null;
		requestLock = new Object();
	}

	/**
	 * Allows for resource cleanup.
	 * 
	 * @throws Throwable
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			stop();
		} finally {
			super.finalize();
		}
	}

	/**
	 * Starts the receiver.
	 * 
	 * @throws IOException
	 *             on channel error
	 * @throws IllegalStateException
	 *             if already started
	 */
	public void start() throws IOException {
		// A second start is allowed only once the channel has been closed.
		if (sdc != null && sdc.isOpen()) {
			throw new IllegalStateException("Stream packet receiver is active");
		}

		// Create the datagram channel to receive packets from recorders
		sdc = new SppDatagramChannel();
		try {
			sdc.bind(localAddress);
		}
		catch (IOException e) {
			// Leaves the receiver stopped, so start can be tried again.
			sdc = null;
			throw e;
		}

		// Start the streaming task
		streamingService = Executors.newFixedThreadPool(1);
		streamingTaskFuture = streamingService.submit(new StreamingTask());

		if (logger.isDebugEnabled()) {
			logger.debug("Stream packet receiver started on: " +
					sdc.getLocalAddress().toString());
		}
	}

	/**
	 * Stops the receiver. Does nothing if already stopped.
	 */
	public void stop() {
		if (sdc != null && sdc.isOpen()) {
			if (logger.isDebugEnabled()) {
				logger.debug("Stream packet receiver on: " + sdc.getLocalAddress().toString() +
						" stopping");
			}

			// Stop the service
			streamingTaskFuture.cancel(true);
			streamingService.shutdownNow();

			try {
				// Waits at most one second; an interrupt while waiting is ignored and the channel
				// is closed anyway.
				streamingService.awaitTermination(1000, TimeUnit.MILLISECONDS);
			}
			catch (InterruptedException e) {
			}

			// Close the datagram channel used to receive packets
			try {
				sdc.close();
			}
			catch (IOException e) {
			}
			sdc = null;
			streamingTaskFuture = null;
			streamingService = null;
		}
		else {
			sdc = null;
		}
	}

	/**
	 * Adds a listener that is called when a packet arrives for the specified
	 * recorder.
	 * 
	 * @param recorderId
	 *            the ID of the recorder to filter on
	 * @param listener
	 *            the listener object
	 */
	public void addListener(int recorderId, SppPacketListener listener) {
		synchronized (requestLock) {
			List<SppPacketListener> listenersList = listenersMap.get(recorderId);
			if (listenersList == null) {
				listenersList = new ArrayList<SppPacketListener>();
				listenersMap.put(recorderId, listenersList);
			}

			// The same listener is added at most once per recorder.
			if (!listenersList.contains(listener)) {
				listenersList.add(listener);
			}
		}
	}

	/**
	 * Removes the listener specified for the recorder.
	 * 
	 * @param recorderId
	 *            the ID of the recorder to filter on
	 * @param listener
	 *            the listener object to remove
	 */
	public void removeListener(int recorderId, SppPacketListener listener) {
		synchronized (requestLock) {
			List<SppPacketListener> listenersList = listenersMap.get(recorderId);
			if (listenersList == null) {
				return;
			}

			listenersList.remove(listener);
			// Removes the empty list, so the receive loop can skip dispatch when no listeners are
			// left.
			if (listenersList.size() <= 0) {
				listenersMap.remove(recorderId);
			}
		}
	}
}
