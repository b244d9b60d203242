package com.talnetix.os.redhat;

/**
 * Reads the time zone from the clock file (/etc/sysconfig/clock), e.g. ZONE="Australia/Sydney".
 */
public class ClockFileReader extends SysconfigFileReader {
	
	public static final String ZONE = "ZONE";
	
	public ClockFileReader() {
		super(1);
		fields.add(ZONE);
	}
	
}
