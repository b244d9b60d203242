package com.talnetix.dom.telephony.genv.ni;

/**
 * This interface is used to process connector parameters and data. 
 *
 */
public interface GenVConnector {
	/**
	 * Initialise the connector.
	 * All the configuration parameters must be validated and cached.
	 *
	 * @param conContext	Context containing licence and network information.
	 */
    public void init(GenVConnectorContext conContext);

	/**
	 * Start the service.
	 *
	 */
    public void startProcessing();
	
	/**
	 * Stop the service.
	 *
	 */
    public void stopProcessing();
	
	/**
	 * Terminate the service.
	 *
	 */
    public void fini();
}
