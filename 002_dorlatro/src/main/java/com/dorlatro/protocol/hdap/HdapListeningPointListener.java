package com.dorlatro.protocol.hdap;

import java.net.InetSocketAddress;

/**
 * Callbacks are made while the listening point's lock is held and exceptions they throw are
 * ignored, so they should not block.
 */
public interface HdapListeningPointListener
{
	/**
	 * Called when HDAP listening point is open.
	 * @param localAddress
	 */
	public void handleHdapOpen(InetSocketAddress localAddress);
	
	/**
	 * Called when HDAP is connected. Any received packets from our peer will be routed to the receive() method.
	 * @param localAddress
	 * @param remoteAddress
	 */
	public void handleHdapConnect(InetSocketAddress localAddress, InetSocketAddress remoteAddress);
	
	/**
	 * Called when HDAP is disconnected.
	 * @param localAddress
	 * @param remoteAddress
	 */
	public void handleHdapDisconnect(InetSocketAddress localAddress, InetSocketAddress remoteAddress);
	
	/**
	 * Called when HDAP listening point is closed.
	 * @param localAddress
	 */
	public void handleHdapClose(InetSocketAddress localAddress);
}
