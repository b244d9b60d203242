/*
 * Configures and runs an RTSP media server from the settings held in the embedded database. init
 * reads the RTSP server settings and checks that the configured RTSP and RTP addresses belong to
 * one of the host's interfaces, falling back to an eth1 interface when they do not. It then caches
 * a configuration that also carries an activation key built from the licensed channel count.
 * startProcessing builds and starts the server from that cached configuration, stopProcessing
 * terminates it and waits for its sessions to drain, and fini drops the configuration. The two
 * fields carry state between these calls, so startProcessing does nothing until init has built a
 * configuration.
 */
package com.talnetix.dom.telephony.genv.ni;

import com.talnetix.base.settings.InetInterface;
import com.talnetix.base.settings.RecordingServiceProviderSettings;
import com.talnetix.base.settings.RtspMediaServerSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.dorlatro.appliance.rtspms.RtspMediaServer;
import com.dorlatro.appliance.rtspms.RtspMediaServerConfiguration;
import com.dorlatro.appliance.rtspms.RtspMediaServerProperties;
import com.dorlatro.ipc.IpcBrokerType;
import com.dorlatro.license.tral.ActivationLicense;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to start and stop the RTSP media service. 
 *
 */
public class GenVRtspmsConnector implements GenVConnector {
	private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.genv");

	/**
	 * Null when init has not run, when it found the service disabled, or after fini;
	 * startProcessing does nothing while it is null.
	 */
	private RtspMediaServerConfiguration appConfig = null;
	/**
	 * Non-null from startProcessing until stopProcessing finishes, even if the server never became
	 * active; init and startProcessing return early while it is set.
	 */
	private RtspMediaServer rtspMediaServer = null;
	

	/**
	 * The GenVRtspmsConnector constructor.
	 *
	 */
	public GenVRtspmsConnector() {
	}
	
	/**
	 * Initialise the connector.
	 * All the configuration parameters must be validated and cached.
	 *
	 * @param conContext	Context containing licence and network information.
	 */
	@Override
	public void init(GenVConnectorContext conContext) {
    	// Re-initialising is skipped while a server is running, so new settings only apply after
    	// stopProcessing has cleared the server.
    	if (rtspMediaServer != null)
    		return;
    	
	    logger.info("GenV RTSPMS initialising ... ");
		RecordingServiceProviderSettings rsps = EmbeddedDB.getInstance().getRecordingServiceProviderSettings();

		RtspMediaServerSettings rmss = rsps.getRtspMediaServer();
		// Clearing appConfig here turns a later startProcessing into a no-op, even if an earlier
		// init had built a configuration.
		if (!rmss.isEnabled()) {
            appConfig = null;
            logger.info("GenV RTSPMS disabled");
		    return;    
		}
		    
		// Validate network settings
		String rtspIpAddress = rmss.getRtspIpAddress();
		String rtpIpAddress = rmss.getRtpIpAddress();
		boolean rtspIpMatch = false;
		boolean rtpIpMatch = false;
		
        // Each flag stays true once set, and the scan stops early only when both addresses have
        // been found. Interfaces without an address are skipped. The comparison is exact string
        // equality.
        for (int idx = 0; idx < conContext.inetList.size(); idx++) {
            InetInterface inet = conContext.inetList.get(idx);
            
            if (inet.getIpAddress() != null) {
                if (!rtspIpMatch)
                    rtspIpMatch = (inet.getIpAddress().compareTo(rtspIpAddress) == 0);
    
                if (!rtpIpMatch)
                    rtpIpMatch = (inet.getIpAddress().compareTo(rtpIpAddress) == 0);
            }

            if (rtspIpMatch && rtpIpMatch)
                break;
        }
            
        if (!rtspIpMatch) {
            logger.warn("Cannot bind RTSP service to " + rtspIpAddress + " as it is not one of my IP addresses");
            
            for(int idx = 0; idx < conContext.inetList.size(); idx++) {
                InetInterface inet = conContext.inetList.get(idx);
                // There is no break, so every interface whose name starts with eth1 and has an
                // address overwrites the value, and the last one wins. For example, with eth1 then
                // eth1:0 both addressed, eth1:0's address is used. If no interface qualifies, the
                // unmatched configured address is kept.
                if (inet.getName().startsWith("eth1") && (inet.getIpAddress() != null)) {
                    rtspIpAddress = inet.getIpAddress();
                    logger.warn("Binding RTSP service to IP of " + inet.getName() + " instead: " + inet.getIpAddress());
                }
            }
	    }
            
        // This is the same fallback applied independently, so RTSP and RTP can end up on different
        // addresses when only one of them matched.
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

		RtspMediaServerProperties appProperties = new RtspMediaServerProperties("tmp/xml/rtspms.properties");
		ActivationLicense activationLicense = new ActivationLicense(new Date(), null, (short)0, conContext.licensedChannelCnt);
		appProperties.setProperty("activation.key", activationLicense.toString());			
		
		appConfig = new RtspMediaServerConfiguration(appProperties);
		
		appConfig.setRtspIp(rtspIpAddress);
		appConfig.setRtspPort(rmss.getRtspTcpPort());
		appConfig.setRtspTrace(rmss.isTraceSignalling());
		
		appConfig.setRtpIp(rtpIpAddress);
		appConfig.setRtpPortBase(rmss.getRtpBasePort());
		
		// Without NAT, the public fields are set to an empty address and port -1 rather than left
		// unset.
		if (rmss.isNatInUse()) {
		    appConfig.setPublicRtspIp(rmss.getNatRtspIpAddress());
		    appConfig.setPublicRtspPort(rmss.getNatRtspTcpPort());
		    appConfig.setPublicRtpIp(rmss.getNatRtpIpAddress());
		    appConfig.setPublicRtpPortBase(rmss.getNatRtpBasePort());
		}
		else {
		    appConfig.setPublicRtspIp("");
		    appConfig.setPublicRtspPort(-1);
		    appConfig.setPublicRtpIp("");
		    appConfig.setPublicRtpPortBase(-1);	    	
		}
		
		// Force embedded IPC broker
		appConfig.setIpcType(IpcBrokerType.EMBEDDED.name());
		appConfig.setIpcSessionTopic("applianceSessionTopic");
		// IPC session topic tracing follows the same signalling trace flag as RTSP tracing.
		appConfig.setIpcSessionTopicTrace(rmss.isTraceSignalling());
		
		logger.info("GenV RTSPMS configuration: " + appProperties);
	    logger.info("GenV RTSPMS initialised");
	}

	/**
	 * Start the service.
	 *
	 */
    public void startProcessing() {
    	if (rtspMediaServer != null)
    		return;
    	
    	if (appConfig == null)
    		return;
    	
	    logger.info("GenV RTSPMS starting ...");
	    
	    rtspMediaServer = new RtspMediaServer(appConfig);
	    rtspMediaServer.start();
	    
	    // A server that fails to become active is only logged. The reference is kept, so a further
	    // startProcessing returns early and stopProcessing is still needed to terminate it.
	    if (!rtspMediaServer.isActive())
	    	logger.error("GenV RTSPMS failed to start");	    
	    else
		    logger.info("GenV RTSPMS started");
	}
	
	/**
	 * Stop the service.
	 *
	 */
    public void stopProcessing() {
    	if (rtspMediaServer == null)
    		return;
    	
	    logger.info("GenV RTSPMS terminating ...");
	    
	    // After terminate, the loop below polls the active session count once a second with no
	    // upper limit. An interrupt is swallowed and the wait goes on.
	    rtspMediaServer.terminate();

		// Wait until all active sessions complete
	    while (rtspMediaServer.getActiveSessionCnt()>0) {
	    	try {
	    		Thread.sleep(1000);
	    	} catch (InterruptedException x) {
	    	}
	    }

	    // Clearing the reference lets init and startProcessing create a fresh server on the next
	    // cycle.
	    rtspMediaServer = null;
	    logger.info("GenV RTSPMS done");		
	}
    
	/**
	 * Terminate the service.
	 *
	 */
    public void fini() {
    	// Only the configuration is dropped and a running server is not stopped, so stopProcessing
    	// comes first. init must run again before startProcessing will start anything.
    	appConfig = null;
    }    
}
