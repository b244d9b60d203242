package com.talnetix.dom.telephony.genv.ni;

import com.talnetix.base.settings.InetInterface;
import com.talnetix.base.settings.RecordingServiceProviderSettings;
import com.talnetix.base.settings.RtpStreamServiceSettings;
import com.talnetix.base.settings.RtpType;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.dorlatro.appliance.rtpms.RtpExtensionType;
import com.dorlatro.appliance.rtpms.RtpMediaServer;
import com.dorlatro.appliance.rtpms.RtpMediaServerConfiguration;
import com.dorlatro.appliance.rtpms.RtpMediaServerProperties;
import com.dorlatro.appliance.rtpms.RtpMulticastSap;
import com.dorlatro.appliance.rtpms.RtpSap;
import com.dorlatro.ipc.IpcBrokerType;
import com.dorlatro.license.tral.ActivationLicense;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to start and stop the RTP media service. 
 *
 */
public class GenVRtpmsConnector implements GenVConnector {
	/**
	 * All three connectors log under this one shared logger name.
	 */
	private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.genv");

	private RtpMediaServerConfiguration appConfig = null;
	private RtpMediaServer rtpMediaServer = null;

	
	/**
	 * Process network interface and service settings
	 *
	 * This method processes the network interface and service settings.
	 * If the configured interface is not in list of network interface 
	 * enabled then an alternate interface is chosen. 
	 * 
	 * @param	rss network service settings describing the service 
	 * @param	inetList array of network interface settings
	 * 
	 * @return  the IP address of the chosen interface 
	 */
	private String getIpAddress(RtpStreamServiceSettings rss, List<InetInterface> inetList) {
		// Check RTP IP address
	    String ipAddress = rss.getIpAddress();
	    // Stays true once set, so the loop stops at the first interface whose address equals the
	    // configured one.
	    boolean ipMatch = false;
	    
        for (int idx = 0; idx < inetList.size(); idx++) {
            InetInterface inet = inetList.get(idx);
            
            // Interfaces without an address are skipped, so an unconfigured adapter never counts
            // as a match.
            if ( (inet.getIpAddress() != null) && !ipMatch)
                ipMatch = (inet.getIpAddress().compareTo(ipAddress) == 0);

            if (ipMatch)
                break;
        }
        
        // Every interface whose name starts with "eth1" and has an address overwrites the result,
        // so the last such entry in the list wins. If none exists, the configured address is
        // returned unchanged even though it did not match.
        if (!ipMatch) {
            logger.warn("Cannot bind RTP service to " + ipAddress + " as it is not one of my IP addresses");
            
            for (int idx = 0; idx < inetList.size(); idx++) {
                InetInterface inet = inetList.get(idx);
                // The prefix test also accepts names such as "eth10" or "eth1:0".
                if (inet.getName().startsWith("eth1") && (inet.getIpAddress() != null)) {
                    ipAddress = inet.getIpAddress();
                    logger.warn("Binding RTP service to IP of " + inet.getName() + " instead: " + inet.getIpAddress());
                }
            }
	    }

		// This may still be an address the host does not own when no eth1 interface has an
		// address.
		return ipAddress;
	}
	
	/**
	 * Process multicast network interface settings.
	 *
	 * This method processes the network interface setting for a multicast
	 * service. 
	 * 
	 * @param	ipAddress local IP address of the interface to use
	 * @param	inetList array of network interface settings
	 * 
	 * @return  the name of the interface used for multicasting 
	 */
	private String getNiName(String ipAddress, List<InetInterface> inetList) {
        // The first interface whose address equals ipAddress gives the name. Interfaces without an
        // address are ignored.
        for (int idx = 0; idx < inetList.size(); idx++) {
            InetInterface inet = inetList.get(idx);

            if (inet.getIpAddress() != null) {
                if (inet.getIpAddress().compareTo(ipAddress) == 0)
                    return inet.getName();
            }
        }

        // The fallback name is returned without checking that an interface with that name exists
        // in inetList.
        logger.warn(ipAddress + " is not assigned to a network interface, using eth1");
        
	    return("eth1");
	}

	
	/**
	 * The GenVRtpmsConnector constructor.
	 *
	 */
	public GenVRtpmsConnector() {
	}
	
	/**
	 * Initialise the connector.
	 * All the configuration parameters must be validated and cached.
	 *
	 * @param conContext	Context containing licence and network information.
	 */
	@Override
    public void init(GenVConnectorContext conContext) {
    	// A server already exists, so the configuration it was built from is kept and init does
    	// nothing.
    	if (rtpMediaServer != null)
    		return;
    	
	    logger.info("GenV RTPMS initialising ... ");
		RecordingServiceProviderSettings rsps = EmbeddedDB.getInstance().getRecordingServiceProviderSettings();

		// With neither unicast nor paired stream services configured, appConfig stays null, which
		// makes startProcessing a no-op.
		if (rsps.getRtpStreamServices().isEmpty() && rsps.getRtpStreamPairServices().isEmpty()) {
            appConfig = null;
            logger.info("GenV RTPMS disabled");
		    return;    
		}
		    
		RtpMediaServerProperties appProperties = new RtpMediaServerProperties("tmp/xml/rtpms.properties"); 
		// Each init creates the licence with the current time as its date.
		ActivationLicense activationLicense = new ActivationLicense(new Date(), null, (short)0, conContext.licensedChannelCnt);
		appProperties.setProperty("activation.key", activationLicense.toString());			
		
		appConfig = new RtpMediaServerConfiguration(appProperties);
		
		// Process network interface and service settings
		List<RtpSap> rtpSapsList = new ArrayList<RtpSap>();
		// Services with a multicast address go here, and all others become unicast saps.
		List<RtpMulticastSap> rtpMulticastSapsList = new ArrayList<RtpMulticastSap>();

	    // Only the plain stream services are turned into saps. The stream pair services only serve
	    // to decide whether the service is enabled.
	    Iterator itr = rsps.getRtpStreamServices().iterator();
		while (itr.hasNext()) {
		    RtpStreamServiceSettings rss = (RtpStreamServiceSettings)itr.next();

		    // Apply service settings
		    String ipAddress = getIpAddress(rss, conContext.inetList);

		    // Any RTP type other than the two matched below gets no extension.
		    RtpExtensionType reType = RtpExtensionType.NONE;
		    if (rss.getRtpType() == RtpType.HYTERA.getType())
		        reType = RtpExtensionType.HYTERA;
            else if (rss.getRtpType() == RtpType.OMNITRONICS.getType())
                reType = RtpExtensionType.OMNITRONICS;
						
	    	// A null multicast address selects a unicast sap bound to the chosen local address.
	    	if (rss.getMulticastAddress() == null) {
				RtpSap rtpSap = new RtpSap(
						ipAddress,
						rss.getUdpPort(),
						rss.getVoxTimeout(),
						rss.getEventsPayloadType(),
						rss.getNamedEventPayloadType(),
						rss.getToneEventPayloadType(),
						reType);

				// Add NI
				rtpSapsList.add(rtpSap);
	    	}
	    	else {
                // For multicast, the chosen local address is only used to pick the interface name
                // to join on.
                String niName = getNiName(ipAddress, conContext.inetList);

	    	    RtpMulticastSap rtpSap = new RtpMulticastSap(
	    	            rss.getMulticastAddress(),
	    	            rss.getUdpPort(),
	    	            niName,
	    	            rss.getVoxTimeout(),
	    	            rss.getEventsPayloadType(),
	    	            rss.getNamedEventPayloadType(),
	    	            rss.getToneEventPayloadType(),
                        reType);
	    	    
	    	    // Add multicast service
	    	    rtpMulticastSapsList.add(rtpSap);
	    	}
	    }

		// Save configuration
		appConfig.setRtpSaps(rtpSapsList.toArray( new RtpSap[0] ));
		// The arrays may be empty, for example when only pair services exist.
		appConfig.setRtpMulticastSaps(rtpMulticastSapsList.toArray( new RtpMulticastSap[0] ));
		
		// Force embedded IPC broker
		appConfig.setIpcType(IpcBrokerType.EMBEDDED.name());
		// All three connectors use the same session topic on the embedded broker.
		appConfig.setIpcSessionTopic("applianceSessionTopic");
		appConfig.setIpcSessionTopicTrace(false);
		
		logger.info("GenV RTPMS configuration: " + appProperties);
	    logger.info("GenV RTPMS initialised");
	}

	/**
	 * Start the service.
	 *
	 */
    public void startProcessing() {
    	// Calling this twice without a stop in between keeps the running server.
    	if (rtpMediaServer != null)
    		return;
    	
    	if (appConfig == null)
    		return;
    	
	    logger.info("GenV RTPMS starting ...");
	    
	    // The server is kept even when it fails to start, so a later startProcessing returns early
	    // until stopProcessing clears it.
	    rtpMediaServer = new RtpMediaServer(appConfig);
	    rtpMediaServer.start();
	    
	    if (!rtpMediaServer.isActive())
	    	logger.error("GenV RTPMS failed to start");	    
	    else
		    logger.info("GenV RTPMS started");
	}
	
	/**
	 * Stop the service.
	 *
	 */
    public void stopProcessing() {
    	if (rtpMediaServer == null)
    		return;
    	
	    logger.info("GenV RTPMS terminating ...");
	    
	    // Sessions already in progress may keep running after terminate, so the count is polled
	    // until it reaches zero.
	    rtpMediaServer.terminate();

		// Wait until all active sessions complete
	    while (rtpMediaServer.getActiveSessionCnt()>0) {
	    	// Interrupts are swallowed, so this loop only ends when the session count drops to
	    	// zero.
	    	try {
	    		Thread.sleep(1000);
	    	} catch (InterruptedException x) {
	    	}
	    }

	    // Clearing the server lets startProcessing create a new one from the same appConfig.
	    rtpMediaServer = null;
	    logger.info("GenV RTPMS done");		
	}
    
	/**
	 * Terminate the service.
	 *
	 */
    public void fini() {
    	// After fini, startProcessing does nothing until init builds a new configuration.
    	appConfig = null;
    }    
}
