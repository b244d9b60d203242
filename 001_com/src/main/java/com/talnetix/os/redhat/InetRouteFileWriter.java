/*
 * Writes the policy-routing lines for one interface: a route to its own network with its address
 * as the source, plus a default route when a gateway is set, all in a per-interface routing table.
 * The table is 100 unless the name starts with eth1, which gets 200. InetRuleFileWriter reads
 * these same table numbers, so the two writers must keep them in step.
 */
package com.talnetix.os.redhat;

import com.talnetix.base.settings.InetInterface;
import com.talnetix.os.ConfigFileWriter;

import java.io.BufferedWriter;
import java.io.IOException;

public class InetRouteFileWriter implements ConfigFileWriter {
	
	public static String ETH0_RT = "100";
	public static String ETH1_RT = "200";
	
	private InetInterface inetInterface;
	
	public InetRouteFileWriter(InetInterface inetInterface) {
		this.inetInterface = inetInterface;
	}

	public void setInetInterface(InetInterface inetInterface) {
		this.inetInterface = inetInterface;
	}

	@Override
	public void write(BufferedWriter writer) throws IOException {
		
		// An interface with no address writes nothing, so its route file is left empty.
		if (inetInterface.getIpAddress() == null) {
			return;
		}
		
		String rt = ETH0_RT;
		
		if (inetInterface.getName().startsWith("eth1")) {
			rt = ETH1_RT;
		}
		
		// An interface with no netmask falls back to /24, as the config writer does.
		String netmask = inetInterface.getNetmask() == null ? "24" : String.valueOf(inetInterface.getNetmask());
		writer.write(inetInterface.getNetwork() + '/' + netmask + 
			" dev " + inetInterface.getName() + 
			" src " + inetInterface.getIpAddress() +
			" table " + rt);
		writer.newLine();
		
		if (inetInterface.getGateway() != null) {
			writer.write("default via " + inetInterface.getGateway() +
					" dev " + inetInterface.getName() +
					" table " + rt);
			
			writer.newLine();
		
			// eth0 also carries the main default route
			if (inetInterface.getName().startsWith("eth0")) {
				writer.write("default via " + inetInterface.getGateway() +
						" dev " + inetInterface.getName());
				writer.newLine();
			}
		}
	}
	
}
