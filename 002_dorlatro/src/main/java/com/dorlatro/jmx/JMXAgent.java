/*
 * Owns a single MBeanServer for the process, created on the first getInstance call, and can expose
 * it through one remote JMX connector server. startConnectorServer replaces any running connector,
 * stopConnectorServer shuts it down, and getServiceURL reports the live address, or null when no
 * connector is running.
 */
package com.dorlatro.jmx;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

public class JMXAgent
{
	private static JMXAgent instance = null;
	
	public static JMXAgent getInstance()
	{
		if (instance == null) {
			instance = new JMXAgent();
		}
		return instance;
	}

	private MBeanServer mbeanServer;
	private JMXConnectorServer connectorServer;

	private JMXAgent()
	{
		// createMBeanServer makes a new server that is separate from the platform MBean server.
		this.mbeanServer = MBeanServerFactory.createMBeanServer();
		this.connectorServer = null;
	}
	
	public MBeanServer getMBeanServer()
	{
		return this.mbeanServer;
	}
	
	public void startConnectorServer(JMXServiceURL url)
		throws IOException
	{
		if (this.connectorServer != null)
			this.stopConnectorServer();

		Map<String,Object> env = new HashMap<>(1);
		// This standard JMX remote attribute lets a JNDI-form URL rebind a name that is already
		// bound instead of failing.
		env.put("jmx.remote.jndi.rebind", "true");

		this.connectorServer =
				JMXConnectorServerFactory.newJMXConnectorServer(url, env, this.mbeanServer);

		this.connectorServer.start();
	}

	public void stopConnectorServer()
	{
		if (this.connectorServer == null)
			return;

		try {
			this.connectorServer.stop();
		} catch (IOException e) {
		}
		this.connectorServer = null;
	}
	
	public JMXServiceURL getServiceURL()
	{
		return (this.connectorServer == null) ? null : this.connectorServer.getAddress();
	}

}
