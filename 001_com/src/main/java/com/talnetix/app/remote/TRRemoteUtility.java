package com.talnetix.app.remote;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Names and looks up the remote services of a recorder. The server binds each
 * service in the RMI registry on its port base under the URL given here; clients
 * pass the host and port base of the recorder they connect to.
 */
public class TRRemoteUtility {

	private static Logger logger = LoggerFactory.getLogger("com.talnetix.app.remote");

	private TRRemoteUtility() {
	}

	/**
	 * RMI URL of the named service in the registry at host:port.
	 */
	private static String getServiceUrl(String host, int port, String serviceName) {
		return "rmi://" + host + ":" + port + "/" + serviceName;
	}

	/**
	 * Looks up a service. Returns null if the URL is malformed or the name is not
	 * bound; throws RemoteException if the registry cannot be reached.
	 */
	private static Remote lookup(String url) throws RemoteException {
		try {
			return Naming.lookup(url);
		} catch (NotBoundException e) {
			logger.error("Service not bound: " + url);
		} catch (MalformedURLException e) {
			logger.error("Malformed service URL: " + url);
		}
		return null;
	}

	public static String getSystemServiceUrl(String host, int port) {
		return getServiceUrl(host, port, "TRSystemService");
	}

	public static TRSystemServiceRI getSystemService(String host, int port) throws RemoteException {
		return (TRSystemServiceRI) lookup(getSystemServiceUrl(host, port));
	}

	public static String getOperatorServiceUrl(String host, int port) {
		return getServiceUrl(host, port, "TROperatorService");
	}

	public static TROperatorServiceRI getOperatorService(String host, int port) throws RemoteException {
		return (TROperatorServiceRI) lookup(getOperatorServiceUrl(host, port));
	}

	public static String getManualCallControlServiceUrl(String host, int port) {
		return getServiceUrl(host, port, "TRManualCallControlService");
	}

	public static TRManualCallControlServiceRI getManualCallControlService(String host, int port) throws RemoteException {
		return (TRManualCallControlServiceRI) lookup(getManualCallControlServiceUrl(host, port));
	}

	public static String getMonitorServiceUrl(String host, int port) {
		return getServiceUrl(host, port, "TRMonitorService");
	}

	public static TRMonitorServiceRI getMonitorService(String host, int port) throws RemoteException {
		return (TRMonitorServiceRI) lookup(getMonitorServiceUrl(host, port));
	}

	public static String getPlayServiceUrl(String host, int port) {
		return getServiceUrl(host, port, "TRPlayService");
	}

	public static TRPlayServiceRI getPlayService(String host, int port) throws RemoteException {
		return (TRPlayServiceRI) lookup(getPlayServiceUrl(host, port));
	}

	public static String getArchiveServiceUrl(String host, int port) {
		return getServiceUrl(host, port, "TRArchiveService");
	}

	public static TRArchiveServiceRI getArchiveService(String host, int port) throws RemoteException {
		return (TRArchiveServiceRI) lookup(getArchiveServiceUrl(host, port));
	}

	public static String getDatabaseServiceUrl(String host, int port) {
		return getServiceUrl(host, port, "TRDatabaseService");
	}

	public static TRDatabaseServiceRI getDatabaseService(String host, int port) throws RemoteException {
		return (TRDatabaseServiceRI) lookup(getDatabaseServiceUrl(host, port));
	}

	public static String getConfigurationServiceUrl(String host, int port) {
		return getServiceUrl(host, port, "TRConfigurationService");
	}

	public static TRConfigurationServiceRI getConfigurationService(String host, int port) throws RemoteException {
		return (TRConfigurationServiceRI) lookup(getConfigurationServiceUrl(host, port));
	}

	public static String getAgentServiceUrl(String host, int port) {
		return getServiceUrl(host, port, "TRAgentService");
	}

	public static TRAgentServiceRI getAgentService(String host, int port) throws RemoteException {
		return (TRAgentServiceRI) lookup(getAgentServiceUrl(host, port));
	}

	public static String getSmdrServiceUrl(String host, int port) {
		return getServiceUrl(host, port, "TRSmdrService");
	}

	public static TRSmdrServiceRI getSmdrService(String host, int port) throws RemoteException {
		return (TRSmdrServiceRI) lookup(getSmdrServiceUrl(host, port));
	}
}
