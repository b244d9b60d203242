package com.talnetix.os;

/**
 * Holds the space separated lists of inet and vlan device names.
 *
 */
public class NetworkDevicesProcessObject
extends ProcessObject
{

// Private Data

    private String inetDevices;
    /**
     * Both lists are space separated and may be empty strings when no device of that kind was
     * found.
     */
    private String vlanDevices;

// Public Interface

    public NetworkDevicesProcessObject(String inetDevices, String vlanDevices)
    {
        this.inetDevices = inetDevices;
        this.vlanDevices = vlanDevices;
    }

    public String getInetDevices()
    {
        return this.inetDevices;
    }

    public String getVlanDevices()
    {
        return this.vlanDevices;
    }


}
