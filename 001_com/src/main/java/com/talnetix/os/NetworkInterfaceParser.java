package com.talnetix.os;

import com.talnetix.base.settings.InetInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/**
 * Parser for interface information given as space separated lines of the form:
 *
 *    <device> <hwaddr> <bootproto> [<ipaddr> <netmask> <network> [<gateway>]]
 */
public class NetworkInterfaceParser
extends SimpleProcessParser
{

// Private Data

    private String device;
    private String vlanId;

// Public Interface

    /**
     * Constructor. Takes a device name as input (e.g. "eth0")
     *
     */
    public NetworkInterfaceParser(String device_)
    {
        super();

        // Strip any surrounding whitespace such as a trailing newline.
        this.device = device_.trim();

        // Linux convention for vlan devices is to use a dot notation.
        // Ex. eth0.110 means device eth0 on vlan 110
        this.vlanId = null;

        // Everything after the first period is the vlan id, e.g. "eth0.110" gives "110"; without a
        // period it stays null.
        if (this.device.indexOf('.') != -1)
            this.vlanId= this.device.substring(this.device.indexOf('.') + 1);
    }

    /**
     * Parse command output and return a NetworkInfoProcessObject.
     *
     */
    @Override
    public ProcessObject parseInputStream(InputStream ios)
    throws IOException
    {
        // Name and vlan id come from the constructor argument, not from the parsed output.
        InetInterface inetInterface = new InetInterface();
        inetInterface.setName(device);
        inetInterface.setVlanId(vlanId);

        InputStreamReader inputStreamReader = new InputStreamReader(ios);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

        String line = null;
        while ((line=bufferedReader.readLine()) != null)
        {
            // Each line overwrites the fields of the same InetInterface, so with several lines the
            // last one wins, although fields absent on it keep earlier values.
            line = line.trim();

            // A blank line or one with fewer than three tokens makes nextToken throw
            // NoSuchElementException.
            StringTokenizer st = new StringTokenizer(line, " ", false);

            // device
            st.nextToken();

            // Hardware Address
            inetInterface.setHardwareAddress(st.nextToken());

            // boot protocol; "dhcp" means the address is not static
            String bootproto = st.nextToken();
            // Any value other than "dhcp" leaves the static flag as InetInterface set it.
            if ("dhcp".compareTo(bootproto) == 0)
            {
                inetInterface.setStaticIp(false);
            }

            // Address information follows only if present
            if (st.hasMoreTokens())
            {
                // Once an address is present, netmask and network must follow or nextToken throws.
                inetInterface.setIpAddress(st.nextToken());
                inetInterface.setNetmask(st.nextToken());
                inetInterface.setNetwork(st.nextToken());

                // If there is more left, it is the gateway for this
                // network.
                if (st.hasMoreTokens())
                    inetInterface.setGateway(st.nextToken());
            }
        }

        NetworkInfoProcessObject processObject = new NetworkInfoProcessObject(inetInterface);
        // Status 0 is set explicitly; this parser never reports failure through status.
        processObject.setStatus(0);

        return processObject;
    }
}
