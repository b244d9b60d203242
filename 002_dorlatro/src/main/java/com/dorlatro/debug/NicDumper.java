/*
 * Prints each network interface on the host with its flags and addresses to a PrintStream, as a
 * debugging aid run from main. Two helpers format raw bytes as colon-separated hex and a 32-bit
 * integer as a dotted IPv4 string; the dump uses them for hardware addresses, address bytes and
 * netmasks.
 */
package com.dorlatro.debug;

import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

public class NicDumper {

	/**
	 * Byte {0x0A, 0x1B} gives "0A:1B"; negative bytes print as their unsigned value, so -1 gives
	 * "FF". Null or empty input gives an empty string.
	 */
	public static String getMacString(byte[] mac) {
		if( null==mac || mac.length <= 0 ) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for(int i=0; i < mac.length; i++) {			
			sb.append( String.format( "%02X%s", mac[i], ( (i < mac.length - 1) ? ":" : "" ) ) );        
		}
		return sb.toString();
	}

	public static String getIpString(int ipa) {
		// 0xff & byte
		StringBuilder sb = new StringBuilder();
		sb.append( Integer.toString(0xff & (ipa>>24)) ).append(".");
		sb.append( Integer.toString(0xff & (ipa>>16)) ).append(".");
		sb.append( Integer.toString(0xff & (ipa>>8)) ).append(".");
		sb.append( Integer.toString(0xff & (ipa)) );
		return sb.toString();
	}

	public static void dumpNetworkInterfaces(PrintStream out) {

		// Only changed when already set; the property is then forced to false.
		String preferIPv4Stack = System.getProperty("java.net.preferIPv4Stack");
		if( null != preferIPv4Stack ) {
			out.println( "Clearing java.net.preferIPv4Stack" );
			System.setProperty("java.net.preferIPv4Stack", "false");
		}

		try {
			Enumeration<NetworkInterface> niList = NetworkInterface.getNetworkInterfaces();
			while( niList.hasMoreElements() ) {
				NetworkInterface ni = niList.nextElement();
				out.println("--------------------");

				out.println(" "+ni.getDisplayName());
				out.println("          name: "+ni.getName());
				out.println("           mac: "+NicDumper.getMacString( ni.getHardwareAddress() ));
				out.println("           mtu: "+ni.getMTU());
				out.println("        mcast?: "+ni.supportsMulticast());
				out.println("     loopback?: "+ni.isLoopback());
				out.println("          ptp?: "+ni.isPointToPoint());
				out.println("      virtual?: "+ni.isVirtual());
				out.println("           up?: "+ni.isUp());

				List<InterfaceAddress> niaList = ni.getInterfaceAddresses();				
				// Interfaces without addresses print just a blank line.
				if( niaList.size() <= 0 ) {
					out.println("");
					continue;
				}
				int idx = 0;
				out.println("     int addrs: "+niaList.size()+" total.");
				for( InterfaceAddress nia : niaList ) {
					InetAddress ia = nia.getAddress();
					out.println("            "+idx++ +").");
					out.println("            host: "+ia.getHostName());
					out.println("           class: "+ia.getClass().getSimpleName());
					out.println("              ip: "+ia.getHostAddress() + "/" + nia.getNetworkPrefixLength());
					out.println("           bcast: "+ ( (nia.getBroadcast() != null) ? nia.getBroadcast().getHostAddress() : "" ));
					// Arithmetic right shift copies the sign bit, so a prefix of 24 shifts by 23
					// and fills the top 24 bits: 0xFFFFFF00, printed as 255.255.255.0.
					int maskInt = 0x80000000 >> nia.getNetworkPrefixLength() - 1;
					out.println("            mask: " + getIpString(maskInt) );
					out.println("           chost: "+ia.getCanonicalHostName());
					// Reuses the hex formatter on the raw address bytes, giving 4 bytes for IPv4
					// and 16 for IPv6.
					out.println("        byteaddr: "+ NicDumper.getMacString( ia.getAddress() ));
					out.println("      sitelocal?: "+ia.isSiteLocalAddress());
				}

				out.println("");
			}
		} catch (SocketException e) {
			// A socket error prints its stack trace and ends the listing at that point.
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		NicDumper.dumpNetworkInterfaces( System.out );
	}

}
