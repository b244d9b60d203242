/*
 * Builds a Collector either from an XML element's type attribute or from a CollectorSettings type
 * code. The latest result is kept in a field of the single shared instance.
 */
package org.brinelio.collector;

import org.w3c.dom.Element;

/**
 * <p>Singelton for creating Collector</p>
 * 
 */
public class CollectorFactory {
	private static CollectorFactory sInstance = new CollectorFactory();
	private Collector collector = null;
	
	public static CollectorFactory getInstance() {
		return sInstance;
	}
	private CollectorFactory() {
	}
	
	/**
	 * The type match ignores case: ServerSocket, ClientSocket, UDP or SIM. An unknown type creates
	 * nothing and returns the collector from the previous call, or null if none was made.
	 */
	public Collector createCollector(Element element) throws CollectorInitializeException {
		System.out.println("Creating collector " + element.getAttribute("type"));
		if( element.getAttribute("type").equalsIgnoreCase("ServerSocket") ) {
			collector = new ServerSocketCollector(element); 
		}
		else if( element.getAttribute("type").equalsIgnoreCase("ClientSocket") ) {
			collector =  new ClientSocketCollector(element); 
		}
		else if( element.getAttribute("type").equalsIgnoreCase("UDP") ) {
			collector =  new UDPServerCollector(element); 
		}
		else if( element.getAttribute("type").equalsIgnoreCase("SIM") ) {
			collector =  new SimCollector(element); 
		}
		return collector;
	}
	
	public Collector createCollector(CollectorSettings settings) throws CollectorInitializeException {
		// Reset first, so an unknown type or a rejected address yields null rather than an earlier
		// collector.
		collector = null;
		switch(settings.getCollectorType()) {
		case CollectorType.SIMULATOR:
			collector = new SimCollector(settings);
			break;
		case CollectorType.TCP_SERVER:
			if( settings.getAddress() != null && settings.getAddress().compareTo("0.0.0.0") != 0 && settings.getPort() != 0)
				collector = new ServerSocketCollector(settings);
			break;
		case CollectorType.TCP_CLIENT:
			if( settings.getAddress() != null && settings.getAddress().compareTo("0.0.0.0") != 0 && settings.getPort() != 0)
				collector = new ClientSocketCollector(settings);
			break;
		case CollectorType.UDP:
			if( settings.getAddress() != null && settings.getAddress().compareTo("0.0.0.0") != 0 && settings.getPort() != 0)
				collector = new UDPServerCollector(settings);
			break;
		}
		return collector;
	}
}
