package com.talnetix.dom.telephony.genv.ni;

import com.talnetix.base.settings.InetInterface;

import java.util.List;

/**
 * This class is used to transfer the run-time context (e.g. network 
 * configuration) to the connector. 
 *
 */
public class GenVConnectorContext {
	/**
	 * Passed to the activation licence built in each connector's init as its channel count.
	 */
	public short licensedChannelCnt = 0;
	/**
	 * Read by init without a null check, so it must be set before init is called.
	 */
	public List<InetInterface> inetList = null;
	
	/**
	 * The GenVConnectorContext constructor.
	 *
	 */
	public GenVConnectorContext() {
	}
	
}
