package com.dorlatro.stream.spp;

/**
 * This interface provides the interface for receiving recorder SPP packets.
 */
public interface SppPacketListener {

	/**
	 * Handles a received recorder SPP packet.
	 */
	public abstract void handleSppPacket(SppPacket packet);
}
