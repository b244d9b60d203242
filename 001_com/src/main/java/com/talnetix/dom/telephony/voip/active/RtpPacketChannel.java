/*
 * Binds non-blocking UDP channels on the RTP, RTP pair and VRP endpoints read from the embedded
 * settings, then hands received datagrams to a poller one framed packet at a time. open() creates
 * the channels, and each one starts idle. The destination filter methods move a channel between
 * the idle and active lists by its bound address. When the queue is empty, a getPacket call throws
 * away idle traffic, frames every datagram waiting on active channels into the queue and returns
 * null, so callers must poll again to receive them. close() shuts every channel and empties all
 * three lists.
 */
package com.talnetix.dom.telephony.voip.active;

import com.talnetix.app.services.NetworkService;
import com.talnetix.base.settings.InetInterface;
import com.talnetix.base.settings.RecordingServiceProviderSettings;
import com.talnetix.base.settings.RtpStreamPairServiceSettings;
import com.talnetix.base.settings.RtpStreamServiceSettings;
import com.talnetix.base.settings.VrpServiceSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.telephony.TelephonyProviderException;
import com.talnetix.dom.telephony.voip.Packet;
import com.talnetix.dom.telephony.voip.PacketChannel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RtpPacketChannel implements PacketChannel {

	/**
	 * Starts with no channels, so nothing is received until open() binds them.
	 */
	public RtpPacketChannel() {
		logger.info("RTP Packet Channel starting.");

		idleServicesList = new ArrayList();
		activeServicesList = new ArrayList();
		packetQueue = new LinkedList();

		logger.info("RTP Packet Channel ready.");
	}

	@Override
	public void open() throws TelephonyProviderException {
		if (logger.isDebugEnabled()) {
			logger.debug("Request to open RTP Packet Channel");
		}

		RecordingServiceProviderSettings rsps = EmbeddedDB.getInstance().getRecordingServiceProviderSettings();
		Iterator itr = rsps.getRtpStreamServices().iterator();
		while (itr.hasNext()) {
			RtpStreamServiceSettings rss = (RtpStreamServiceSettings) itr.next();
			// A non-numeric port in the settings throws NumberFormatException out of open(), and
			// channels bound for earlier entries stay open.
			Integer udpPort = Integer.parseInt(rss.getUdpPort());
			InetSocketAddress sa = new InetSocketAddress(rss.getIpAddress(), udpPort.intValue());
			startService(sa);
		}
		itr = rsps.getRtpStreamPairServices().iterator();
		while (itr.hasNext()) {
			RtpStreamPairServiceSettings rss = (RtpStreamPairServiceSettings) itr.next();
			// Each pair binds two channels on the same IP, the transmit port first and then the
			// receive port.
			Integer udpPort = Integer.parseInt(rss.getTxUdpPort());
			InetSocketAddress txsa = new InetSocketAddress(rss.getIpAddress(), udpPort.intValue());
			startService(txsa);
			udpPort = Integer.parseInt(rss.getRxUdpPort());
			InetSocketAddress rxsa = new InetSocketAddress(rss.getIpAddress(), udpPort.intValue());
			startService(rxsa);
		}
		VrpServiceSettings vss = rsps.getVrpService();
		// When VRP is disabled, the RTP channels bound above stay open and nothing more is done.
		if (vss.isEnabled() == false) {
			return;
		}

		// VRP is enabled
		String ipAddress = vss.getIpAddress();
		List inetList = NetworkService.getInstance().getInetInterfaces();
		boolean myIpMatch = false;
		// Stops at the first local interface whose IP string equals the configured one; an
		// interface with no IP leaves the flag unchanged.
		for (int idx=0; idx < inetList.size(); idx++) {
			InetInterface inet = (InetInterface) inetList.get(idx);
			if (inet.getIpAddress() != null) {
				myIpMatch = inet.getIpAddress().compareTo(ipAddress) == 0;
			}
			if (myIpMatch) {
				break;
			}
		}
		if (myIpMatch == false) {
			logger.warn("Cannot bind VRP service to " + ipAddress + ". " + ipAddress + " is not one of my IP addresses.");
			// grab eth1 as a fallback
			for (int idx=0; idx < inetList.size(); idx++) {
				InetInterface inet = (InetInterface) inetList.get(idx);
				if (inet.getName().startsWith("eth1") == false) {
					continue;
				}
				if (inet.getIpAddress() != null) {
					ipAddress = inet.getIpAddress();
					logger.warn("Binding to IP of " + inet.getName() + " instead: " + inet.getIpAddress());
				}
			}
		}
		InetSocketAddress sa = new InetSocketAddress(ipAddress, vss.getUdpPort());
		startService(sa);
	}

	@Override
	public void close() {
		if (logger.isDebugEnabled()) {
			logger.debug("Request to close RTP Packet Channel");
		}

		Iterator itr = idleServicesList.iterator();
		while (itr.hasNext()) {
			DatagramChannel dc = (DatagramChannel) itr.next();
			stopService(dc);
		}
		itr = activeServicesList.iterator();
		while (itr.hasNext()) {
			DatagramChannel dc = (DatagramChannel) itr.next();
			stopService(dc);
		}
		// Frames still queued and not yet returned by getPacket are dropped here.
		idleServicesList.clear();
		activeServicesList.clear();
		packetQueue.clear();
	}

	@Override
	public ByteBuffer getPacket(ByteBuffer buffer)
			throws TelephonyProviderException {

		// if something is already in the packet queue, return it now before getting anything else
		if (packetQueue.isEmpty() == false) {
			// Copies the queued frame's whole backing array into the caller's buffer at its
			// current position, so the buffer needs that many bytes remaining; it is returned
			// unflipped, with its position just after the frame.
			ByteBuffer bb = (ByteBuffer)packetQueue.remove(0);
			buffer.put(bb.array());
			return buffer;
		}

		/**
		 * need to do the following for every RTP packet received:
		 *
		 * 		a. Log the originating address:port that packet arrived into packetQueue
		 * 		b. Log the destination address:port for the packet into packetQueue
		 * 		c. Log the packet data into packetQueue
		 */
		ByteBuffer rcvBuffer = ByteBuffer.allocate(2048);
		InetSocketAddress isa = null;

		// drain all idle (waiting) filter channels first, discarding their data
		Iterator itr = idleServicesList.iterator();
		while (itr.hasNext()) {
			DatagramChannel dc = (DatagramChannel) itr.next();
			// read any buffered data
			while(true) {
				rcvBuffer.clear();
				isa = null;
				try {
					// A non-blocking receive returns null once no datagram is waiting, which ends
					// the loop; any error aborts the whole poll as a TelephonyProviderException.
					isa = (InetSocketAddress)dc.receive(rcvBuffer);
				} catch (Throwable e) {
					throw new TelephonyProviderException(e);
				}
				if (isa == null) {
					break;
				}
			}

		}
		// check all the active channels
		itr = activeServicesList.iterator();
		while (itr.hasNext()) {
			DatagramChannel dc = (DatagramChannel) itr.next();
			// read any buffered data
			while(true) {
				rcvBuffer.clear();
				isa = null;
				try {
					isa = (InetSocketAddress)dc.receive(rcvBuffer);
				} catch (Throwable e) {
					throw new TelephonyProviderException(e);
				}
				if (isa == null) {
					break;
				}

				// Found a packet that came in on this filter.
				// build a framed packet which looks like this:
				//
				// PKT_SIZE <2 bytes> SERVICEID = 2 <1 byte> IP_DST <4 bytes> PORT_DST <2 bytes>
				// IP_SRC <4 bytes> PORT_SRC <2 bytes> DATA <variable>
				//
				byte[] srcAddress = isa.getAddress().getAddress();
				int srcPort = isa.getPort();
				InetSocketAddress dcAddress = null;
				try {
					dcAddress = (InetSocketAddress)dc.getLocalAddress();
				} catch (IOException e) {}
				byte[] dstAddress = dcAddress.getAddress().getAddress();
				int dstPort = dcAddress.getPort();

				// build the frame
				short packetSize = (short) (Packet.PAYLOAD_OFFSET + rcvBuffer.capacity() - rcvBuffer.remaining());
				ByteBuffer packetBuffer = ByteBuffer.allocate(packetSize);
				packetBuffer.putShort(packetSize);
				packetBuffer.put(Packet.RTP);	// service id
				packetBuffer.put(dstAddress[0]);
				packetBuffer.put(dstAddress[1]);
				packetBuffer.put(dstAddress[2]);
				packetBuffer.put(dstAddress[3]);
				// Ports are written as two-byte big-endian values; the short cast keeps the low 16
				// bits, so a port above 32767 keeps its byte pattern even though it becomes a
				// negative short.
				packetBuffer.putShort((short)dstPort);
				packetBuffer.put(srcAddress[0]);
				packetBuffer.put(srcAddress[1]);
				packetBuffer.put(srcAddress[2]);
				packetBuffer.put(srcAddress[3]);
				packetBuffer.putShort((short)srcPort);
				packetBuffer.put(rcvBuffer.array(), 0, rcvBuffer.capacity() - rcvBuffer.remaining());

				packetQueue.add(packetBuffer);
			}
		}

		// Null means no packet was returned on this call; frames queued above come back one per
		// later call.
		return null;
	}

	@Override
	public InetSocketAddress addRtpSourceFilter(InetSocketAddress address) {
		// there is no source filtering for RTP packets
		return null;
	}

	@Override
	public InetSocketAddress removeRtpSourceFilter(InetSocketAddress address) {
		// there is no source filtering for RTP packets
		return null;
	}

	/**
	 * Moves the first idle channel bound to exactly this IP and port into the active list. The
	 * address is returned whether or not a match was found, so the result does not show if a
	 * channel moved.
	 */
	@Override
	public InetSocketAddress addRtpDestinationFilter(InetSocketAddress address) {
		Iterator itr = idleServicesList.iterator();
		while (itr.hasNext()) {
			DatagramChannel dc = (DatagramChannel) itr.next();
			InetSocketAddress dcAddress = null;
			try {
				dcAddress = (InetSocketAddress)dc.getLocalAddress();
			} catch (IOException e) {
				logger.error("Cannot get local socket address for RTP service", e);
				continue;
			}

			if (dcAddress.equals(address) == false) {
				continue;
			}

			itr.remove();
			activeServicesList.add(dc);
			if (logger.isDebugEnabled()) {
				logger.debug("Adding filter for RTP service: " + dcAddress);
			}
			break;
		}
		return address;
	}

	/**
	 * Performs the reverse move, from active back to idle, and returns the address only when a
	 * channel was moved, otherwise null.
	 */
	@Override
	public InetSocketAddress removeRtpDestinationFilter(InetSocketAddress address) {
		Iterator itr = activeServicesList.iterator();
		while (itr.hasNext()) {
			DatagramChannel dc = (DatagramChannel) itr.next();
			InetSocketAddress dcAddress = null;
			try {
				dcAddress = (InetSocketAddress)dc.getLocalAddress();
			} catch (IOException e) {
				logger.error("Cannot get local socket address for RTP service", e);
				continue;
			}

			if (dcAddress.equals(address)) {
				itr.remove();
				idleServicesList.add(dc);
				if (logger.isDebugEnabled()) {
					logger.debug("Removing filter for RTP service: " + dcAddress);
				}
				return address;
			}
		}
		return null;
	}

	//
	// Private methods
	//
	private void startService(InetSocketAddress address) {
		// Opens a non-blocking channel bound to the address and records it as idle. On failure the
		// error is logged, the channel is closed and nothing is added, so open() carries on with
		// the remaining services.
		DatagramChannel dc = null;
		try {
			dc = DatagramChannel.open();
			dc.configureBlocking(false);
			dc.bind(address);
			// the channel is open and will now receive UDP packets and save them in internal buffers.
			// all channels are processed one by one for each request of a packet.
			idleServicesList.add(dc);
			if (logger.isDebugEnabled()) {
				logger.debug("Started RTP service on: " + address);
			}
		} catch (SocketException e) {
			logger.error("Cannot create RTP service on: " + address, e);
			try {
				if (dc != null) {
					dc.close();
				}
			} catch (IOException e1) {}
		} catch (IOException e) {
			logger.error("Cannot create RTP service on: " + address, e);
			try {
				if (dc != null) {
					dc.close();
				}
			} catch (IOException e1) {}
		}
	}

	private void stopService(DatagramChannel dc) {
		// The address is read before closing because getLocalAddress throws on a closed channel;
		// if the read fails, the log shows null.
		InetSocketAddress dcAddress = null;
		try {
			dcAddress = (InetSocketAddress)dc.getLocalAddress();
		} catch (IOException e) {}
		try {
			dc.close();
			if (logger.isDebugEnabled()) {
				logger.debug("Stopped RTP service on: " + dcAddress);
			}
		} catch (IOException e) {
			logger.error("Failed to stop RTP service on: " + dcAddress);
		}
	}

	/**
	 * Bound channels whose incoming datagrams getPacket reads and throws away.
	 */
	private List idleServicesList;
	/**
	 * Bound channels whose datagrams getPacket frames into packetQueue.
	 */
	private List activeServicesList;
	/**
	 * Framed ByteBuffers waiting to be returned, oldest first, one per getPacket call.
	 */
	private List packetQueue;

	private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.voip.active");
}
