/*
 * Holds a domain name and a list of name server strings, built by create from a map keyed
 * nameserver and domain.
 */
package com.talnetix.os;

import java.util.List;
import java.util.Map;

/**
 * Represent the information in a DNS configuration file
 */
public class DNSInfo {

    String domainName;

    List servers;

    public static DNSInfo create(Map values) {
        // from values map create a DNSInfo object
        List servers = (List) values.get("nameserver");
        String domain = (String) values.get("domain");

        return new DNSInfo(domain, servers);
    }

    public DNSInfo(String domainName, List servers) {

        this.domainName = domainName;
        this.servers = servers;

    }

    public String getDomainName() {
        return domainName;
    }

    public String[] getServerAddresses() {

        if (servers == null) {
            return null;
        }

        // Returns null, not an empty array, when no list was given; non-String elements make
        // toArray throw ArrayStoreException.
        return (String[]) servers.toArray(new String[servers.size()]);

    }

    public String toString() {

        return "{ domain=" + domainName + ", nameservers=" + servers + " }";
    }

}
