/*
 * Writes one rule line that sends traffic from an interface's address to that interface's routing
 * table. Table and priority are both 100, or both 200 when the name starts with eth1. The table
 * numbers come from InetRouteFileWriter, so each rule points at a table that writer fills. An
 * interface with no address gets no rule.
 */
package com.talnetix.os.redhat;

import com.talnetix.base.settings.InetInterface;
import com.talnetix.os.ConfigFileWriter;

import java.io.BufferedWriter;
import java.io.IOException;

public class InetRuleFileWriter implements ConfigFileWriter {
	
	public static String ETH0_PRIORITY = "100";
	public static String ETH1_PRIORITY = "200";
	
	private InetInterface inetInterface;
	
	public InetRuleFileWriter(InetInterface inetInterface) {
		this.inetInterface = inetInterface;
	}

	public void setInetInterface(InetInterface inetInterface) {
		this.inetInterface = inetInterface;
	}

	@Override
	public void write(BufferedWriter writer) throws IOException {
		
		if (inetInterface.getIpAddress() == null) {
			return;
		}
		
		String rt = InetRouteFileWriter.ETH0_RT;
		String pri = ETH0_PRIORITY;
		
		if (inetInterface.getName().startsWith("eth1")) {
			rt = InetRouteFileWriter.ETH1_RT;
			pri = ETH1_PRIORITY;
		}
		
		writer.write("from " + inetInterface.getIpAddress() +
				" table " + rt + " priority " + pri);
		writer.newLine();
	}
	
}
