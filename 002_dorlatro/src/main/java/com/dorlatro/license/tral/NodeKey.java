package com.dorlatro.license.tral;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * A helper class to ascertain a unique id from a computer using the NIC's MAC 
 * address.
 */
public class NodeKey {
	
	/**
	 * The node key.
	 */
	private String key = null;

	/**
	 * Initialises a NodeKey Object.
	 * The MAC address of the first found non-virtual, up, non-loopback and
	 * non point-to-point NIC is used, and then encrypted. The encrypted value
	 * is available via a get Method.
	 */	
	public NodeKey() {
	      // Only the first qualifying interface in enumeration order is used. If none qualifies,
	      // or listing fails, key stays null.
	      Enumeration<NetworkInterface> niList = null;
	      try {
	          // Gather MAC address
	          niList = NetworkInterface.getNetworkInterfaces();
	          NetworkInterface ni;
	          while(niList.hasMoreElements()) {
	              ni = niList.nextElement();
	              byte[] macAddress = ni.getHardwareAddress();
	              
	              //check if not a virtual machine, up and not loopback
	              if (ni.isVirtual() || (false == ni.isUp()) || ni.isLoopback() || ni.isPointToPoint()) continue;

	              //format the mac address        	
	              if(macAddress == null) continue;
	              StringBuilder sb = new StringBuilder();
	              for (int i = 0; i < macAddress.length; i++) {
	                  // Bytes print unsigned in upper case, which the encrypter maps to letters.
	                  sb.append(String.format("%02X%s", macAddress[i], (i < macAddress.length - 1) ? ":" : ""));		
	              }
	              MacAddressEncrypter encrypter = new MacAddressEncrypter();
	              // This is the encrypted MAC form, not the nine-digit node key that
	              // ActivationLicense uses.
	              key = encrypter.encrypt(sb.toString());
	              return;

	          }
	      } catch (SocketException e) {
	      }
	}

	/**
	 * Retrieves the encrypted computer MAC address.
	 * @return <code>String</code> The encrypted computer MAC address, or null if none was found
	 */
	public String getKey() {
		return key;
	}
}
