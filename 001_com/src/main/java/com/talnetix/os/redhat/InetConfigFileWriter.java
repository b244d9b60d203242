/*
 * Writes one interface's settings as KEY=value lines: device name, hardware address, activation at
 * boot with a static address, the address and netmask only when an address is set, and
 * NetworkManager and user control turned off. Every line after the first is preceded by its own
 * newLine, and one final newLine ends the file.
 */
package com.talnetix.os.redhat;

import com.talnetix.base.settings.InetInterface;
import com.talnetix.os.ConfigFileWriter;

import java.io.BufferedWriter;
import java.io.IOException;

public class InetConfigFileWriter implements ConfigFileWriter {
	
	private InetInterface inetInterface;
	
	public InetConfigFileWriter(InetInterface inetInterface) {
		this.inetInterface = inetInterface;
	}

	public void setInetInterface(InetInterface inetInterface) {
		this.inetInterface = inetInterface;
	}

	@Override
	public void write(BufferedWriter writer) throws IOException {
		writer.write("DEVICE=" + inetInterface.getName());
		writer.newLine();
		writer.write("HWADDR=" + inetInterface.getHardwareAddress());
		writer.newLine();
		writer.write("ONBOOT=yes");
		writer.newLine();
		// No newline follows this line; each later block writes its own, so the output stays one
		// entry per line whether or not the address block appears.
		writer.write("BOOTPROTO=static");
				
		if (inetInterface.getIpAddress() != null) {
			writer.newLine();
			writer.write("IPADDR=" + inetInterface.getIpAddress());
			writer.newLine();
			if (inetInterface.getNetmask() != null) {
				writer.write("NETMASK=" + inetInterface.getNetmask());
			} else {
				// A set address with no netmask falls back to a /24 mask.
				writer.write("NETMASK=255.255.255.0");
			}
		}
		
		// disable network manager
		writer.newLine();
		writer.write("NM_CONTROLLED=no");
		
		writer.newLine();
		writer.write("USERCTL=no");
		
		writer.newLine();
	}
	
}
