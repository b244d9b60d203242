package com.talnetix.os;

import com.talnetix.os.redhat.NetworkFileReader;

import java.util.Map;

/**
 * Host name and default gateway of the system, as held in the network configuration file.
 * Either may be null when not set.
 */
public class NetworkInfo
{
    private String hostname;
    private String gateway;

    public NetworkInfo(String hostname, String gateway)
    {
        this.hostname = hostname;
        this.gateway = gateway;
    }

    /**
     * Builds the info from the values read by NetworkFileReader.
     */
    public static NetworkInfo create(Map values)
    {
        return new NetworkInfo((String) values.get(NetworkFileReader.HOSTNAME),
                               (String) values.get(NetworkFileReader.GATEWAY));
    }

    public String getHostname()
    {
        return hostname;
    }

    public void setHostname(String hostname)
    {
        this.hostname = hostname;
    }

    public String getGateway()
    {
        return gateway;
    }

    public String toString()
    {
        return "hostname=" + hostname + " gateway=" + gateway;
    }
}
