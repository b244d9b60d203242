package com.talnetix.dom.telephony.voip.passive;

import com.talnetix.base.settings.SnifferClientConnectionType;
import com.talnetix.base.settings.SnifferProviderSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.telephony.TelephonyProviderException;
import com.talnetix.dom.telephony.voip.NetworkConnector;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Network connector of the Sniffer Provider: one packet channel receiving from the
 * sniffer client, as the stored sniffer settings say.
 * <ul>
 * <li>UDP / TCP: a remote sniffer client sends to the service address and port;</li>
 * <li>EMBEDDED: the sniffer client runs on this machine, capturing on the LAN port,
 * and sends by UDP to the service port on the loopback address.</li>
 * </ul>
 */
public class SnifferNetworkConnector extends NetworkConnector {

	public SnifferNetworkConnector() throws TelephonyProviderException {
		super();
		logger.info("Sniffer Network Connector is ready.");
	}

	protected List createPacketChannels() throws TelephonyProviderException {
		List pcList = new ArrayList();
		SnifferProviderSettings sps = EmbeddedDB.getInstance().getSnifferProviderSettings();
		int connectionType = sps.getClientConnectionType();

		if (connectionType == SnifferClientConnectionType.TCP.getType()) {
			pcList.add(new SnifferPacketChannel(SnifferPacketChannel.TCP,
					new InetSocketAddress(sps.getServiceAddress(), sps.getServicePort())));
		} else if (connectionType == SnifferClientConnectionType.UDP.getType()) {
			pcList.add(new SnifferPacketChannel(SnifferPacketChannel.UDP,
					new InetSocketAddress(sps.getServiceAddress(), sps.getServicePort())));
		} else if (connectionType == SnifferClientConnectionType.EMBEDDED.getType()) {
			logger.info("Embedded sniffer client on LAN port " + sps.getLanPort());
			pcList.add(new SnifferPacketChannel(SnifferPacketChannel.UDP,
					new InetSocketAddress("127.0.0.1", sps.getServicePort())));
		}
		return pcList;
	}

	private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.sniffer");
}
