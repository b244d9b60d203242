/*
 * Builds the VRP media server configuration from the embedded settings store and the host's
 * network interfaces, then runs and stops that server through the GenVConnector lifecycle. init
 * checks that the service is enabled and picks the bind address. It then loads properties with a
 * generated activation key and sets port, trace, timeout, address scheme, fleets and IPC settings
 * into appConfig. startProcessing creates and starts a VrpMediaServer from appConfig,
 * stopProcessing terminates it and waits for its sessions to drain, and fini drops the
 * configuration. The calls are meant to run in that order, and appConfig and vrpMediaServer are
 * the only state passed between them.
 */
package com.talnetix.dom.telephony.genv.ni;

import com.talnetix.base.settings.InetInterface;
import com.talnetix.base.settings.RecordingServiceProviderSettings;
import com.talnetix.base.settings.VrpAddressType;
import com.talnetix.base.settings.VrpServiceSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.dorlatro.appliance.vrpms.VrpFleet;
import com.dorlatro.appliance.vrpms.VrpMediaServer;
import com.dorlatro.appliance.vrpms.VrpMediaServerConfiguration;
import com.dorlatro.appliance.vrpms.VrpMediaServerProperties;
import com.dorlatro.ipc.IpcBrokerType;
import com.dorlatro.license.tral.ActivationLicense;
import com.dorlatro.protocol.mpt.MptAddressType;

import java.util.Date;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * The GenVVrpmsConnector component is responsible for:
 * - enabling VRP service
 * - binding VRP service to an IP address and UDP port
 * - defining VRP dataset (MPT 1343 versus MPT 1327)
 *     
 */

public class GenVVrpmsConnector implements GenVConnector {
    private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.genv");
    
    private VrpMediaServerConfiguration appConfig;
    private VrpMediaServer vrpMediaServer;

    
    public GenVVrpmsConnector() {
        this.appConfig = null;
        this.vrpMediaServer = null;
    }

    /**
     * Returns at once while a server instance exists, so the configuration of a running server is
     * never rebuilt.
     */
    @Override
    public void init(GenVConnectorContext conContext) {
        // Has the VRPMS App been created 
        if (vrpMediaServer != null) {
            return;
        }

        // VrpMediaServer App not yet loaded
        logger.info("GenV VRPMS initialising ... ");
        RecordingServiceProviderSettings rsps = EmbeddedDB.getInstance().getRecordingServiceProviderSettings();
        
        // VrpServiceProvider enabled?
        VrpServiceSettings vss = rsps.getVrpService();
        // A disabled service leaves appConfig null, so startProcessing later returns without
        // creating a server.
        if (vss.isEnabled() == false) {
            this.appConfig = null;
            logger.info("GenV VRPMS disabled");
            return;
        }

        // Does VRP IP Address match one of my host addresses?
        String vrpIpAddress = vss.getIpAddress();
        // Matching is an exact string comparison; interfaces without an address are skipped and
        // the loop stops at the first match.
        boolean vrpIpMatch = false;
        for (int idx=0; idx<conContext.inetList.size(); idx++) {
            InetInterface inet = conContext.inetList.get(idx);
            if (inet.getIpAddress() != null && !vrpIpMatch) {
                vrpIpMatch = (inet.getIpAddress().compareTo(vrpIpAddress) == 0);
            }
            if (vrpIpMatch == true) {
                break;
            }
        }
        if (!vrpIpMatch) {
            logger.warn("Cannot bind VRP service to "+vrpIpAddress+" as it is not one of my IP addresses");
            
            // Scan IP addresses for an eth1 port IP to bind to instead
            for (int idx=0; idx<conContext.inetList.size(); idx++) {
                InetInterface inet = conContext.inetList.get(idx);
                if (!inet.getName().startsWith("eth1") || inet.getIpAddress() == null) {
                    continue;
                }

                vrpIpAddress = inet.getIpAddress();
                logger.warn("Binding VRP service to IP of "+inet.getName()+" instead: "+inet.getIpAddress());
            }
        }

        // Load the system configuration resources
        VrpMediaServerProperties appProperties = new VrpMediaServerProperties("tmp/xml/vrpms.properties");
        // The licence string is stored as activation.key before the configuration object is built
        // from the properties.
        ActivationLicense activationLicense = new ActivationLicense(new Date(), null, (short)0, conContext.licensedChannelCnt);
        appProperties.setProperty("activation.key", activationLicense.toString());
        appConfig = new VrpMediaServerConfiguration(appProperties);
        appConfig.setVrpIp(vrpIpAddress);
        appConfig.setVrpPort(vss.getUdpPort());
        appConfig.setVrpTrace(vss.isTraceSignalling());
        appConfig.setVoXTimeout(vss.getVoxTimeout());
        
        // MPT1343 also needs the fleet table; any scheme other than these two leaves both the
        // scheme and the fleets unset here.
        if (vss.getAddressScheme() == VrpAddressType.MPT1327.getType()) {
            appConfig.setAddressSchemeType(MptAddressType.MPT1327.name());
        }
        else if (vss.getAddressScheme() == VrpAddressType.MPT1343.getType()) {
            appConfig.setAddressSchemeType(MptAddressType.MPT1343.name());
            // Fleets are copied field by field in list order, and an empty list gives an empty
            // array.
            VrpFleet[] genvFleets = new VrpFleet[vss.getFleetsList().size()];
            int genvFleetIdx = 0;
            Iterator itr = vss.getFleetsList().iterator();
            while (itr.hasNext()) {
                com.talnetix.base.settings.VrpFleet vssFleet = (com.talnetix.base.settings.VrpFleet)itr.next();
                genvFleets[genvFleetIdx] = new VrpFleet(
                        vssFleet.getNp(), vssFleet.getFin(), vssFleet.getFgn(), vssFleet.getUnCnt(), vssFleet.getGnCnt());
                ++genvFleetIdx;
            }
            appConfig.setVrpFleets(genvFleets);
        }
        
        appConfig.setIpcType(IpcBrokerType.EMBEDDED.name());
        appConfig.setIpcSessionTopic("applianceSessionTopic");
        appConfig.setIpcSessionTopicTrace(vss.isTraceSignalling());

        logger.info("GenV VRPMS configuration: "+appProperties);
        logger.info("GenV VRPMS initialised");
    }

    @Override
    public void startProcessing() {
        // Has the VRPMS App been created 
        if (vrpMediaServer != null) {
            return;
        }

        // All internal resources initialised?
        if (appConfig == null) {
            return;
        }

        // VrpMediaServer App not yet loaded
        logger.info("GenV VRPMS starting ...");
        vrpMediaServer = new VrpMediaServer(appConfig);
        vrpMediaServer.start();
        // The instance is kept even when it is not active, so later calls return at the first
        // check until stopProcessing clears it.
        if (!vrpMediaServer.isActive()) {
            logger.error("GenV VRPMS failed to start");
            return;
        }

        logger.info("GenV VRPMS started");
        return;
    }

    @Override
    public void stopProcessing() {
        // Has the VRPMS App been created 
        if (vrpMediaServer == null) {
            return;
        }
    
        // VRPMS App has been started
        logger.info("GenV VRPMS terminating ...");
        vrpMediaServer.terminate();
        
        // Wait for application to terminate
        while (vrpMediaServer.getActiveSessionCnt() > 0) {
            try {
                Thread.sleep(1000);
            }
            catch (InterruptedException e) {
            }
        }
        vrpMediaServer = null;
        logger.info("GenV VRPMS done");
        
        return;
    }

    @Override
    public void fini() {
        // Only the configuration is dropped; a running server is not stopped here.
        appConfig = null;
    }
}
