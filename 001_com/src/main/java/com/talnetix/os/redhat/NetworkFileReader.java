package com.talnetix.os.redhat;

/**
 * Reads the host name and default gateway from the global network file
 * (/etc/sysconfig/network).
 */
public class NetworkFileReader extends SysconfigFileReader {
	
	public static final String HOSTNAME = "HOSTNAME";
	public static final String GATEWAY = "GATEWAY";
	
	public NetworkFileReader() {
		super(2);
		fields.add(HOSTNAME);
		fields.add(GATEWAY);
	}
	
}
