package com.talnetix.base.audio.streaming;

import com.dorlatro.stream.spp.SppControlPacket;
import com.dorlatro.stream.spp.SppMediaPacket;
import com.dorlatro.stream.spp.SppPacket;
import com.dorlatro.stream.spp.SppPacketListener;
import com.dorlatro.stream.spp.SppPacketReceiver;
import com.dorlatro.stream.spp.SppStreamActionType;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Receives the stream packets a StreamPacketSender sends to a local address and hands them to
 * the listener, on a thread of its own.
 */
public class StreamPacketReceiver {

	private SppPacketReceiver receiver;
	private StreamPacketListener listener;

	private SppPacketListener sppListener = new SppPacketListener() {
		public void handleSppPacket(SppPacket packet) {
			StreamPacketListener l = listener;
			if (l != null) {
				l.handlePacket(toStreamPacket(packet));
			}
		}
	};

	/**
	 * @param localAddress the address to receive on
	 */
	public StreamPacketReceiver(InetSocketAddress localAddress) {
		receiver = new SppPacketReceiver(localAddress);
		receiver.addListener(StreamPacketSender.RECORDER_ID, sppListener);
	}

	/**
	 * Sets the one listener of the receiver; null stops the callbacks.
	 */
	public void setPacketListener(StreamPacketListener listener) {
		this.listener = listener;
	}

	/**
	 * Binds the local address and starts receiving.
	 *
	 * @throws IOException if the address cannot be bound
	 */
	public void startProcessing() throws IOException {
		receiver.start();
	}

	/**
	 * Stops receiving and frees the address; does nothing if not started.
	 */
	public void stopProcessing() {
		receiver.stop();
	}

	private static StreamPacket toStreamPacket(SppPacket packet) {
		StreamPacket streamPacket;
		if (packet instanceof SppControlPacket) {
			SppControlPacket scp = (SppControlPacket) packet;
			streamPacket = new StreamControlPacket(scp.getChannelNumber(), scp.getStreamId(),
					toStreamAction(scp.getStreamAction()), scp.getCodecName());
		} else {
			SppMediaPacket smp = (SppMediaPacket) packet;
			streamPacket = new StreamMediaPacket(smp.getChannelNumber(), smp.getStreamId(),
					smp.getMediaSamples(), smp.getTimeStamp());
		}
		streamPacket.setSeqNo(packet.getSeqNo());
		return streamPacket;
	}

	private static int toStreamAction(SppStreamActionType action) {
		switch (action) {
		case ADD:
			return StreamControlPacket.ADD_STREAM;
		case CHANGE:
			return StreamControlPacket.CHANGE_STREAM;
		default:
			return StreamControlPacket.REMOVE_STREAM;
		}
	}
}
