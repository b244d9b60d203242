/*
 * Reads only the BOOTPROTO value from a KEY=value settings file.
 */
package com.talnetix.os.redhat;

@Deprecated
public class InterfaceFileReader extends SysconfigFileReader {
	
	public static final String BOOTPROTO = "BOOTPROTO";
	
	public InterfaceFileReader() {
		super(1);
		fields.add(BOOTPROTO);
	}
	
}
