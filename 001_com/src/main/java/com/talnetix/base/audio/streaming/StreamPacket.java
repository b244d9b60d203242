package com.talnetix.base.audio.streaming;

/**
 * A packet of a channel's media stream sent by the recorder to a monitoring or playback client
 * over UDP. The packets travel in the stream packet format of com.dorlatro.stream.spp (see
 * StreamPacketSender); this recorder always sends recorder id 0.
 */
public abstract class StreamPacket {

	/** Packet type of a StreamControlPacket */
	public static final int CONTROL_PACKET = 1;
	/** Packet type of a StreamMediaPacket */
	public static final int MEDIA_PACKET = 2;

	private int packetType;
	private int channelId;
	private int streamId;
	private int seqNo;

	protected StreamPacket(int packetType, int channelId, int streamId) {
		this.packetType = packetType;
		this.channelId = channelId;
		this.streamId = streamId;
	}

	/**
	 * @return 1 for a control packet, 2 for a media packet
	 */
	public int getPacketType() {
		return packetType;
	}

	public int getChannelId() {
		return channelId;
	}

	public int getStreamId() {
		return streamId;
	}

	public int getSeqNo() {
		return seqNo;
	}

	public void setSeqNo(int seqNo) {
		this.seqNo = seqNo;
	}
}
