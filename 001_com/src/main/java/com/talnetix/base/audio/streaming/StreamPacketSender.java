package com.talnetix.base.audio.streaming;

import com.dorlatro.stream.spp.SppControlPacket;
import com.dorlatro.stream.spp.SppMediaPacket;
import com.dorlatro.stream.spp.SppPacket;
import com.dorlatro.stream.spp.SppPacketSender;
import com.dorlatro.stream.spp.SppStreamActionType;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Sends stream packets by UDP to one client, as SPP packets (com.dorlatro.stream.spp) with
 * recorder id 0.
 */
public class StreamPacketSender {

	/** Recorder id of the SPP packets */
	static final int RECORDER_ID = 0;

	private SppPacketSender sender;

	/**
	 * @param remoteAddress the address of the client
	 * @throws IOException if the socket cannot be opened
	 */
	public StreamPacketSender(InetSocketAddress remoteAddress) throws IOException {
		sender = new SppPacketSender(remoteAddress);
	}

	/**
	 * @throws IOException if the packet cannot be sent, or the sender is closed
	 */
	public void sendPacket(StreamPacket packet) throws IOException {
		try {
			sender.send(toSppPacket(packet));
		} catch (IllegalStateException e) {
			throw new IOException(e.getMessage());
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage());
		}
	}

	public void close() {
		sender.close();
	}

	private static SppPacket toSppPacket(StreamPacket packet) {
		SppPacket sppPacket;
		if (packet instanceof StreamControlPacket) {
			StreamControlPacket scp = (StreamControlPacket) packet;
			sppPacket = new SppControlPacket(scp.getSeqNo(), RECORDER_ID, scp.getChannelId(), scp.getStreamId(),
					SppStreamActionType.valueOf(scp.getStreamAction()), scp.getCodeName());
		} else {
			StreamMediaPacket smp = (StreamMediaPacket) packet;
			sppPacket = new SppMediaPacket(smp.getSeqNo(), RECORDER_ID, smp.getChannelId(), smp.getStreamId(),
					smp.getTime(), smp.getMediaSamples());
		}
		return sppPacket;
	}
}
