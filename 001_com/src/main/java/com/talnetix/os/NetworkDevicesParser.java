package com.talnetix.os;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parser for output lines containing "Link encap:Ethernet", i.e. lines of
 * the form:
 *
 *    enp0s3    Link encap:Ethernet  HWaddr 52:54:00:12:35:02  
 *    enp0s8    Link encap:Ethernet  HWaddr 08:00:27:db:dd:cc  
 *    enp0s9    Link encap:Ethernet  HWaddr 08:00:27:14:79:67  
 *
 */
public class NetworkDevicesParser
extends SimpleProcessParser
{

// Private Data

    private static Logger _log = LoggerFactory.getLogger("com.talnetix.os");

// Public Interface

    /**
     * Constructor.
     *
     */
    public NetworkDevicesParser()
    {
        super();
    }

    /**
     * Parse command output and return a NetworkDevicesProcessObject.
     *
     */
    public ProcessObject parseInputStream(InputStream ios)
    throws IOException
    {
        // Every line is scanned; lines without "Link encap:Ethernet" are ignored, and the first
        // token of a matching line is the device name.
        InputStreamReader inputStreamReader = new InputStreamReader(ios);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

        String line = null;
        // Both lists start empty, so an output with no Ethernet lines yields two empty strings,
        // not null.
        String inetDevices = new String("");
        String vlanDevices = new String("");
        String ethLinkEncap = "Link encap:Ethernet";

        while ((line = bufferedReader.readLine()) != null)
        {
            if (line.indexOf(ethLinkEncap) != -1)
            {
                _log.debug("Parsing: " + line);
                StringTokenizer st = new StringTokenizer(line);
                String deviceToken = st.nextToken();

                // Device name with a period in it (e.g. eth0.1) is a vlan
                if (deviceToken.indexOf('.') != -1)
                {
                    // Add to vlan device list
                    if (vlanDevices.length() != 0)
                        vlanDevices += " ";

                    // Names are joined with single spaces, e.g. "eth0" then "eth1" gives "eth0
                    // eth1"; no separator precedes the first name.
                    vlanDevices += deviceToken;
                }
                else
                {
                    // Add to inet device list
                    if (inetDevices.length() != 0)
                        inetDevices += " ";

                    inetDevices += deviceToken;
                }

                _log.debug("Inet device list: |" + inetDevices + "|");
                _log.debug("Vlan device list: |" + vlanDevices + "|");
            }
        }

        return new NetworkDevicesProcessObject(inetDevices, vlanDevices);
    }
}
