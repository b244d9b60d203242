package com.dorlatro.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Utility functions for network addresses and interfaces of the local host
 */
public class NetUtility {

  /**
   * Method to check whether given IP address is for this host.
   * 
   * @param hostAddress IP address to check
   * @return true if hostAddress is for this host.
   */
  public static boolean isMyIpAddress(String hostAddress) {
    // Compares the address as text against the textual form of each address. An equivalent address
    // written another way, such as an IPv6 form with or without zone or compression, will not
    // match.
    try {
      // Get address for each network interface
      for (Enumeration<NetworkInterface> niList =
          NetworkInterface.getNetworkInterfaces(); niList.hasMoreElements();) {
        NetworkInterface ni = niList.nextElement();
        if (ni.isVirtual() || ni.isLoopback() || ni.isPointToPoint()) {
          // Ignore virtual, loopback and point-to-point addresses
          continue;
        }
        // Get address for each interface of this network interface
        for (Enumeration<InetAddress> iaList = ni.getInetAddresses();
            iaList.hasMoreElements();) {
          InetAddress ia = iaList.nextElement();
          if (hostAddress.compareTo(ia.getHostAddress()) == 0) {
            // address belongs to this host
            return true;
          }
        }
      }

    } catch (SocketException e) {
      return false;
    }

    return false;
  }

  /**
   * Method to check whether given network interface is this host.
   * 
   * @param niName Network interface name to check
   * @return true if niName is a network interface of this host.
   */
  public static boolean isMyNetworkInterface(String niName) {
    try {
      // Get each network interface
      for (Enumeration<NetworkInterface> niList =
          NetworkInterface.getNetworkInterfaces(); niList.hasMoreElements();) {
        NetworkInterface ni = niList.nextElement();
        if (ni.isVirtual() || ni.isLoopback() || ni.isPointToPoint()) {
          // Ignore virtual, loopback and point-to-point interfaces
          continue;
        }
        if (niName.compareTo(ni.getName()) == 0) {
          // network interface belongs to this host
          return true;
        }
      }
    } catch (SocketException e) {
      return false;
    }
    return false;
  }

  /**
   * Formats bytes as upper-case hex pairs joined by colons, such as 00:1A:2B. A null or empty
   * array gives "".
   */
  public static String getMacString(byte[] mac) {
    if (mac == null || mac.length <= 0) {
      return "";
    }

    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < mac.length; i++) {
      sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? ":" : ""));
    }

    return sb.toString();
  }

  public static String getIpString(int ip) {
    StringBuilder sb = new StringBuilder();
    // Reads the int as big-endian, with the high byte first. For example, 0xC0A80001 gives
    // 192.168.0.1. The & 0xFF undoes sign extension from >>.
    sb.append(Integer.toString((ip >> 24) & 0xFF));
    sb.append(".");
    sb.append(Integer.toString((ip >> 16) & 0xFF));
    sb.append(".");
    sb.append(Integer.toString((ip >> 8) & 0xFF));
    sb.append(".");
    sb.append(Integer.toString(ip & 0xFF));

    return sb.toString();
  }

  public static String getHostname() {
    String hn = null;
    // Reads an environment variable rather than resolving the host name. The result is null on
    // other systems or when the variable is unset.
    String os = System.getProperty("os.name").toLowerCase();

    if (os.contains("win"))
      hn = System.getenv("COMPUTERNAME");
    else if (os.contains("nix") || os.contains("nux") || os.contains("mac os x"))
      hn = System.getenv("HOSTNAME");

    return hn;
  }
}
