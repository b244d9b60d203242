/*
 * Writes the global network settings: networking on, IPv6 off, VLAN support on, the hostname, and
 * a GATEWAY line only when a gateway is set.
 */
package com.talnetix.os.redhat;

import com.talnetix.os.ConfigFileWriter;
import com.talnetix.os.NetworkInfo;

import java.io.BufferedWriter;
import java.io.IOException;

public class NetworkFileWriter implements ConfigFileWriter {
	
	public static final String DEFAULT_HOSTNAME = "";
	
	private NetworkInfo networkInfo;
		
	/**
	 * Replaces a null hostname with DEFAULT_HOSTNAME on the caller's NetworkInfo object itself, so
	 * the hostname line never gets the text null.
	 */
	public NetworkFileWriter(NetworkInfo networkInfo) {
		this.networkInfo = networkInfo;
		if (this.networkInfo.getHostname() == null) {
			this.networkInfo.setHostname(DEFAULT_HOSTNAME);
		}
	}
	
	@Override
	public void write(BufferedWriter bufferedWriter) throws IOException {
						
		bufferedWriter.write("NETWORKING=yes");
		bufferedWriter.newLine();
		bufferedWriter.write("NETWORKING_IPV6=no");
		bufferedWriter.newLine();
		bufferedWriter.write("VLAN=yes");
		bufferedWriter.newLine();
		
		bufferedWriter.write("HOSTNAME=" + networkInfo.getHostname());
		
		if (networkInfo.getGateway() != null) {
			bufferedWriter.newLine();
			bufferedWriter.write("GATEWAY=" + networkInfo.getGateway());
		}
		
		bufferedWriter.newLine();
	}
	
}
