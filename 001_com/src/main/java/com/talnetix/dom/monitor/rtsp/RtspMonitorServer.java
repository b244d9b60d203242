/*
 * Runs the RTSP listener through which clients monitor recorder channels. start takes the bind
 * address from the remote manager settings, falling back to an eth0 interface when the configured
 * address is not one of this host's. It then starts an RtspStack and opens a server socket on port
 * base plus one, whose connections are served by listeners from RtspMonitorListenerFactory. On a
 * failed start, and in shutdown, both the stack and socket fields are set to null, so a shutdown
 * after a failed start skips them.
 */
package com.talnetix.dom.monitor.rtsp;

import com.talnetix.app.services.NetworkService;
import com.talnetix.base.settings.InetInterface;
import com.talnetix.base.settings.RemoteManagerSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.dorlatro.stream.rtsp.RtspStack;
import com.dorlatro.stream.rtsp.nio.RtspServerTcpSocket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This object is an implementation of the singleton pattern and
 * encapsulates all of the functionality necessary for handling
 * RTSP connections for monitoring and control of recorder
 * channels.
 */
public class RtspMonitorServer {
		
	private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.monitor.rtsp");
	
	/**
	 * Built when the class loads, so getInstance needs no null check.
	 */
	private static RtspMonitorServer instance = new RtspMonitorServer();
	
	public static RtspMonitorServer getInstance() {
		return instance;
	}
	
	private RtspMonitorServer() {

	}

	/**
	 * Initialize and start RTSP Monitor Server
	 */
	public void start() {
		if (logger.isDebugEnabled()) {
			logger.debug("RTSP Monitor Server starting.");
		}
		
		RemoteManagerSettings rmSettings = EmbeddedDB.getInstance().getRemoteManagerSettings();		
		List inetList = NetworkService.getInstance().getInetInterfaces();

		// Check that the configured address is one of ours, otherwise fall back to eth0
		boolean myIpMatch = false;
		// The loop stops at the first interface whose address equals the configured one; an
		// interface with no address leaves the flag as it was.
		for (int idx = 0; idx < inetList.size(); idx++) {
			InetInterface inet = (InetInterface) inetList.get(idx);
			if (inet.getIpAddress() != null ) {
				myIpMatch = (inet.getIpAddress().compareTo(rmSettings.getIpAddress()) == 0);
			}
			if (myIpMatch) {
				break;
			}
		}
		if (!myIpMatch) {
			logger.error("Cannot bind RMI services to " + rmSettings.getIpAddress() + ". " +
				rmSettings.getIpAddress() + " is not one of my IP addresses.");
			// The loop does not stop at a match, so with several names starting with eth0 the last
			// one with an address wins; with none, the configured address is kept.
			for (int idx = 0; idx < inetList.size(); idx++) {
				InetInterface inet = (InetInterface) inetList.get(idx);
				if (inet.getName().startsWith("eth0")) {
					if (inet.getIpAddress() != null ) {
						rmSettings.setIpAddress(inet.getIpAddress());
						logger.warn("Binding to IP of " + inet.getName() + " instead: " + inet.getIpAddress());
					}
				}
			}
		}
		
		// With port base 5000 the server listens on 5001.
		InetSocketAddress rtspServerIsa = new InetSocketAddress(
				rmSettings.getIpAddress(),
				rmSettings.getPortBase() + 1);

		// Start RTSP service
		rtspStack = new RtspStack();
		rtspStack.start();
		try {
			serverSocket = rtspStack.createServerSocket(
					new RtspMonitorListenerFactory(), rtspServerIsa);
			if (logger.isDebugEnabled()) {
				logger.debug("RTSP Monitor Server ready. Listening on: " +
						serverSocket.getLocalAddress().toString());
			}
		}
		catch (IOException e) {
			rtspStack.stop();
			rtspStack = null;
			serverSocket = null;
			logger.error("Cannot start RTSP Monitor Server", e);
		}
	}

	/**
	 * Shutdown and stop RTSP Monitor Server 
	 */
	public void shutdown() {
		if (logger.isDebugEnabled()) {
			logger.debug("RTSP Monitor Server stopping.");
		}
		
		if (serverSocket != null) {
			serverSocket.close();
		}
		if (rtspStack != null) {
			rtspStack.stop();			
		}
		
		rtspStack = null;
		serverSocket = null;
		
		if (logger.isDebugEnabled()) {
			logger.debug("RTSP Monitor Server done.");
		}
	}
	
	private RtspStack rtspStack = null;
	private RtspServerTcpSocket serverSocket = null;
}
