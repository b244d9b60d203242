/*
 * Configures and runs a SIP media server from the settings in the embedded database, using the
 * same init, startProcessing, stopProcessing and fini sequence as the other connectors in this
 * package. init checks the SIP and RTP listen addresses against the host's interfaces, with an
 * eth1 fallback, and adds NAT-facing SIP and RTP values when configured. It also copies an RTSP
 * address and port out of the RTSP server settings. The resulting configuration, with an
 * activation key from the licensed channel count, is cached in appConfig. startProcessing turns it
 * into a running server held in sipMediaServer, and stopProcessing waits for active sessions to
 * finish before releasing it.
 */
package com.talnetix.dom.telephony.genv.ni;

import com.talnetix.base.settings.InetInterface;
import com.talnetix.base.settings.RecordingServiceProviderSettings;
import com.talnetix.base.settings.RtspMediaServerSettings;
import com.talnetix.base.settings.SipMediaServerSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.dorlatro.appliance.sipms.SipMediaServer;
import com.dorlatro.appliance.sipms.SipMediaServerConfiguration;
import com.dorlatro.appliance.sipms.SipMediaServerProperties;
import com.dorlatro.ipc.IpcBrokerType;
import com.dorlatro.license.tral.ActivationLicense;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to start and stop the SIP media service. 
 *
 */
public class GenVSipmsConnector implements GenVConnector {
	private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.genv");

	/**
	 * Null before init, when SIP is disabled, or after fini; startProcessing returns without doing
	 * anything while it is null.
	 */
	private SipMediaServerConfiguration appConfig = null;
	/**
	 * Set by startProcessing and cleared only by stopProcessing, whether or not the server became
	 * active.
	 */
	private SipMediaServer sipMediaServer = null;
	

	/**
	 * The GenVSipmsConnector constructor.
	 *
	 */
	public GenVSipmsConnector() {
	}
	
	/**
	 * Initialise the connector.
	 * All the configuration parameters must be validated and cached.
	 *
	 * @param conContext	Context containing licence and network information.
	 */
	@Override
	public void init(GenVConnectorContext conContext) {
    	// While a server is running, init keeps the existing configuration; settings changes take
    	// effect only after stopProcessing.
    	if (sipMediaServer != null)
    		return;
    	
	    logger.info("GenV SIPMS initialising ... ");
		RecordingServiceProviderSettings rsps = EmbeddedDB.getInstance().getRecordingServiceProviderSettings();

		SipMediaServerSettings smss = rsps.getSipMediaServer();
        // The RTSP settings supply the RTSP address and port handed to the SIP server below; they
        // are fetched even when SIP turns out to be disabled.
        RtspMediaServerSettings rmss = rsps.getRtspMediaServer();
		// A null appConfig is how startProcessing learns that SIP is disabled.
		if (!smss.isEnabled()) {
            appConfig = null;
            logger.info("GenV SIPMS disabled");
		    return;    
		}
	    
		// Validate network settings
		String sipIpAddress = smss.getSipIpAddress();
		String rtpIpAddress = smss.getRtpIpAddress();
		boolean sipIpMatch = false;
		boolean rtpIpMatch = false;
		
        // Each flag stays true once set, and the loop exits early only when both the SIP and RTP
        // addresses have matched. Interfaces with no address are ignored, and matching is exact
        // string equality.
        for (int idx = 0; idx < conContext.inetList.size(); idx++) {
            InetInterface inet = conContext.inetList.get(idx);
            
            if (inet.getIpAddress() != null) {
                if (!sipIpMatch)
                    sipIpMatch = (inet.getIpAddress().compareTo(sipIpAddress) == 0);
    
                if (!rtpIpMatch)
                    rtpIpMatch = (inet.getIpAddress().compareTo(rtpIpAddress) == 0);
            }

            if (sipIpMatch && rtpIpMatch)
                break;
        }
            
        if (!sipIpMatch) {
            logger.warn("Cannot bind SIP service to " + sipIpAddress + " as it is not one of my IP addresses");
            
            for(int idx = 0; idx < conContext.inetList.size(); idx++) {
                InetInterface inet = conContext.inetList.get(idx);
                // There is no break: each interface named with the eth1 prefix and having an
                // address replaces the value, so the last such interface in the list wins. With
                // none, the configured address stays in use despite the warning.
                if (inet.getName().startsWith("eth1") && (inet.getIpAddress() != null)) {
                    sipIpAddress = inet.getIpAddress();
                    logger.warn("Binding SIP service to IP of " + inet.getName() + " instead: " + inet.getIpAddress());
                }
            }
	    }
            
        // The RTP check and fallback run separately from SIP's, so only the unmatched one is
        // replaced.
        if (!rtpIpMatch) {
            logger.warn("Cannot bind RTP services to " + rtpIpAddress + " as it is not one of my IP addresses");
            
            for(int idx = 0; idx < conContext.inetList.size(); idx++) {
                InetInterface inet = conContext.inetList.get(idx);
                if (inet.getName().startsWith("eth1") && (inet.getIpAddress() != null)) {
                    rtpIpAddress = inet.getIpAddress();
                    logger.warn("Binding RTP services to IP of " + inet.getName() + " instead: " + inet.getIpAddress());
                }
            }
        }

	    SipMediaServerProperties appProperties = new SipMediaServerProperties("tmp/xml/sipms.properties"); 
		ActivationLicense activationLicense = new ActivationLicense(new Date(), null, (short)0, conContext.licensedChannelCnt);
		appProperties.setProperty("activation.key", activationLicense.toString());			
		
		appConfig = new SipMediaServerConfiguration(appProperties);
		
		appConfig.setSipIp(sipIpAddress);
		appConfig.setSipPort(smss.getSipUdpPort());
		appConfig.setSipTrace(smss.isTraceSignalling());
		
		appConfig.setRtpIp(rtpIpAddress);
		appConfig.setRtpPortBase(smss.getRtpBasePort());
		
		// The RTSP endpoint given to the SIP server is the NAT-facing one when RTSP NAT is on.
		// Otherwise it is the configured RTSP address read straight from the settings, without the
		// interface check or eth1 fallback applied above to the SIP and RTP addresses.
		if (rmss.isNatInUse()) {
		    appConfig.setRtspIp(rmss.getNatRtspIpAddress());
		    appConfig.setRtspPort(rmss.getNatRtspTcpPort());		    
		}
		else {
		    appConfig.setRtspIp(rmss.getRtspIpAddress());
		    appConfig.setRtspPort(rmss.getRtspTcpPort());		    
		}
	    
		// SIP NAT is governed by the SIP settings' own flag, separately from the RTSP NAT flag
		// above. Without it, the public values become an empty address and -1.
		if (smss.isNatInUse()) {
		    appConfig.setPublicSipIp(smss.getNatSipIpAddress());
		    appConfig.setPublicSipPort(smss.getNatSipUdpPort());
		    appConfig.setPublicRtpIp(smss.getNatRtpIpAddress());
		    appConfig.setPublicRtpPortBase(smss.getNatRtpBasePort());
		}
		else {
		    appConfig.setPublicSipIp("");
		    appConfig.setPublicSipPort(-1);
		    appConfig.setPublicRtpIp("");
		    appConfig.setPublicRtpPortBase(-1);	    	
		}
		
		// Force embedded IPC broker
		appConfig.setIpcType(IpcBrokerType.EMBEDDED.name());
		appConfig.setIpcSessionTopic("applianceSessionTopic");
		// The signalling trace flag drives both SIP tracing and IPC session topic tracing.
		appConfig.setIpcSessionTopicTrace(smss.isTraceSignalling());
		
		logger.info("GenV SIPMS configuration: " + appProperties);
	    logger.info("GenV SIPMS initialised");
	}

	/**
	 * Start the service.
	 *
	 */
    public void startProcessing() {
    	if (sipMediaServer != null)
    		return;
    	
    	if (appConfig == null)
    		return;
    	
	    logger.info("GenV SIPMS starting ...");
	    
	    sipMediaServer = new SipMediaServer(appConfig);
	    sipMediaServer.start();
	    
	    // Failure is only logged. sipMediaServer keeps the instance, so further start calls are
	    // skipped until stopProcessing clears it.
	    if (!sipMediaServer.isActive())
	    	logger.error("GenV SIPMS failed to start");	    
	    else
		    logger.info("GenV SIPMS started");
	}
	
	/**
	 * Stop the service.
	 *
	 */
    public void stopProcessing() {
    	if (sipMediaServer == null)
    		return;
    	
	    logger.info("GenV SIPMS terminating ...");
	    
	    // Termination is followed by polling the active session count every second with no
	    // timeout. An interrupt is ignored and polling continues, so this call blocks until
	    // sessions reach zero.
	    sipMediaServer.terminate();

		// Wait until all active sessions complete
	    while (sipMediaServer.getActiveSessionCnt()>0) {
	    	try {
	    		Thread.sleep(1000);
	    	} catch (InterruptedException x) {
	    	}
	    }

	    // Releasing the instance allows a following init to rebuild the configuration and
	    // startProcessing to create a new server.
	    sipMediaServer = null;
	    logger.info("GenV SIPMS done");		
	}
    
	/**
	 * Terminate the service.
	 *
	 */
    public void fini() {
    	// fini leaves any running server alone, so stopProcessing should run first. After fini,
    	// startProcessing does nothing until init runs again.
    	appConfig = null;
    }    
}
