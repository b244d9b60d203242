package com.talnetix.base.audio.streaming;

/**
 * Receives the stream packets of a StreamPacketReceiver; called on the receiver's thread.
 */
public interface StreamPacketListener {
	public void handlePacket(StreamPacket packet);
}
