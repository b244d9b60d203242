/*
 * Serializable value object holding a collector's type code, its network address and port, and
 * serial-line options. The no-argument constructor fills in the type and serial defaults, and the
 * copy constructor duplicates every field.
 */
package org.brinelio.collector;

import java.io.Serializable;

/**
 * <p>This is the collector settings object.</p>
 * 
 * 
 */
public class CollectorSettings implements Serializable{
	
	private static final long serialVersionUID = -1833897671831719281L;
	/* These are used by the network collectors */
	private String address;
	/**
	 * Stays 0 after default construction; CollectorFactory treats 0 as unset and returns null for
	 * network types.
	 */
	private int port;
	
	/**
	 * Holds one of the CollectorType codes; toString and CollectorFactory switch on it.
	 */
	private int collectorType;     // collector type as defined in CollectorType
	// serial port settings
	private String comPort;
	private int baudRate;
	private int dataBits;
	private int stopBits;
	private int parity;
	private boolean rtscts;
	private boolean xonxoff;
	private boolean useReturnAsLineBreak;
	
	/**
	 * Leaves address null and port 0, so a new object cannot produce a network collector until
	 * both are set.
	 */
	public CollectorSettings() {
		collectorType = CollectorType.UDP;
		comPort = "/dev/ttyS1";
		baudRate = 9600;
		dataBits = 8;
		stopBits = 1;
		parity = 1;
		rtscts = false;
		xonxoff = true;
		useReturnAsLineBreak = true;
	}

	public CollectorSettings(CollectorSettings cs) {
		this.collectorType = cs.getCollectorType();
		this.address = cs.address;
		this.port = cs.port;
		// A new comPort string is made only when the source's is non-null; otherwise it stays
		// null. All other fields are primitives, or the address string, which is shared.
		if( cs.comPort != null )
			this.comPort = new String (cs.comPort);
		this.baudRate = cs.baudRate;
		this.dataBits = cs.dataBits;
		this.stopBits = cs.stopBits;
		this.parity = cs.parity;
		this.rtscts = cs.rtscts;
		this.xonxoff = cs.xonxoff;
		this.useReturnAsLineBreak = cs.useReturnAsLineBreak;
	}
	
	/**
	 * Builds a type label plus address:port; for example, UDP with address "localhost" and port
	 * 9000 gives "UDP Collector localhost:9000". Codes outside the four cases give an empty
	 * string.
	 */
	public String toString() {
		switch(collectorType) {
			case CollectorType.SIMULATOR : return "SIMULATOR Collector " + address + ":" + port;
			case CollectorType.UDP: return "UDP Collector " + address + ":" + port;
			case CollectorType.TCP_SERVER: return "TCPSERVER Collector " + address + ":" + port;
			case CollectorType.TCP_CLIENT: return "TCP CLIENT Collector " + address + ":" + port;
		}
		return new String();
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public int getBaudRate() {
		return baudRate;
	}
	public void setBaudRate(int baudRate) {
		this.baudRate = baudRate;
	}
	public int getCollectorType() {
		return collectorType;
	}
	public void setCollectorType(int collectorType) {
		this.collectorType = collectorType;
	}
	public String getComPort() {
		return comPort;
	}
	public void setComPort(String comPort) {
		this.comPort = comPort;
	}
	public int getDataBits() {
		return dataBits;
	}
	public void setDataBits(int dataBits) {
		this.dataBits = dataBits;
	}
	public int getParity() {
		return parity;
	}
	public void setParity(int parity) {
		this.parity = parity;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public boolean isRtscts() {
		return rtscts;
	}
	public void setRtscts(boolean rtscts) {
		this.rtscts = rtscts;
	}
	public int getStopBits() {
		return stopBits;
	}
	public void setStopBits(int stopBits) {
		this.stopBits = stopBits;
	}
	public boolean isUseReturnAsLineBreak() {
		return useReturnAsLineBreak;
	}
	public void setUseReturnAsLineBreak(boolean useReturnAsLineBreak) {
		this.useReturnAsLineBreak = useReturnAsLineBreak;
	}
	public boolean isXonxoff() {
		return xonxoff;
	}
	public void setXonxoff(boolean xonxoff) {
		this.xonxoff = xonxoff;
	}
}
