/*
 * Singleton that owns the single audit IPC connector. startProcessing builds a configuration from
 * a properties file, points it at the embedded broker and the audit topic, starts the connector,
 * and then turns GenVAuditUtility publishing on or off depending on whether the connector became
 * active. stopProcessing terminates the connector and clears both references, so a later start
 * builds everything again.
 */
package com.talnetix.dom.audit.genv;

import com.dorlatro.appliance.aric.AuditIpcConnector;
import com.dorlatro.appliance.aric.AuditIpcConnectorConfiguration;
import com.dorlatro.appliance.aric.AuditIpcConnectorProperties;
import com.dorlatro.ipc.IpcBrokerType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenVAuditService {

	private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.audit.genv");
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static GenVAuditService sInstance = new GenVAuditService();
	private AuditIpcConnectorConfiguration appConfig  = null;
	private AuditIpcConnector auditIcpConnector = null;
	
	private GenVAuditService() {}
	
	public static GenVAuditService getInstance() {
		return sInstance;
	}
	
	public void startProcessing() {
		
		// A non-null connector means start has already run, so repeat calls do nothing, even when
		// that earlier start left the connector inactive.
		if( auditIcpConnector != null ) {
			return;
		}
		logger.info("GenV Audit Service initialising ... " );
		
		/** Create the configuration */
		AuditIpcConnectorProperties appProperties = new AuditIpcConnectorProperties( "tmp/xml/aric.properties");	
		appConfig = new AuditIpcConnectorConfiguration(appProperties);
		appConfig.setIpcType( IpcBrokerType.EMBEDDED.name() );
		appConfig.setIpcAuditTopic( GenVAuditConstants.IPC_AUDIT_TOPIC );
		// Topic tracing follows this logger's debug level at start time.
		appConfig.setIpcAuditTopicTrace( logger.isDebugEnabled() );
				
		logger.info("GenV Audit Service configuration: " + appProperties );
		logger.info("GenV Audit Service initialised" );
				
		logger.info("GenV Audit Service starting ..." );
		
		/** Create the Audit Ipc Connector using the configuration */
		auditIcpConnector = new AuditIpcConnector( appConfig );
		
		/** Start processing */
		auditIcpConnector.start();

		// The flag set here decides whether GenVAuditUtility.log publishes events or only writes
		// them as warnings.
		if( !auditIcpConnector.isActive() ) {
			logger.error("GenV Audit Service failed to start" );
			GenVAuditUtility.enableLog(false);
		} else {
			logger.info("GenV Audit Service started" );
			GenVAuditUtility.enableLog(true);
		}

	}

	public void stopProcessing() {
		
		if( auditIcpConnector == null ) {
			return;
		}
		
		logger.info("GenV Audit Service terminating ..." );
		auditIcpConnector.terminate();
		
		// Waits one second after terminate before dropping the references; an interrupt only cuts
		// the wait short.
		try { Thread.sleep(1000); } catch( InterruptedException exc ) {}
	
		// Clearing the connector is what lets startProcessing run again.
		auditIcpConnector = null;
		appConfig = null;

		logger.info("GenV Audit Service done" );

	}
}
