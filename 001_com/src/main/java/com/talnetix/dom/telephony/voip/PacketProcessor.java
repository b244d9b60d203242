package com.talnetix.dom.telephony.voip;

/**
 * Objects implementing this interface process encapsulated 
 * packets after gathering by NetworkConnector: e.g. can
 * handle SIP, H.323 or RTP packets
 */
public interface PacketProcessor {

	/**
	 * Handle a gathered packet
	 * @param packet to process
	 */
	public void processPacket(Packet packet);

}
