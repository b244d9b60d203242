package com.talnetix.os;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Write to the DNS config file
 */
public class DNSFileWriter implements ConfigFileWriter {

    DNSInfo dnsInfo;

    public DNSFileWriter(DNSInfo dnsInfo_) {
        super();
        dnsInfo = dnsInfo_;
    }

    public void write(BufferedWriter bufferedWriter) throws IOException {

        // Null when the values map held no nameserver list; an empty list writes nothing.
        String[] nameServers = dnsInfo.getServerAddresses();

        // no name servers are known when the source had no nameserver lines
        if (nameServers != null) {
            for (int i = 0; i < nameServers.length; i++) {

                bufferedWriter.write("nameserver " + nameServers[i]);
                bufferedWriter.newLine();

            }
        }

        // The domain line is written after every nameserver line and skipped when no domain is
        // known.
        if (dnsInfo.getDomainName() != null) {

            bufferedWriter.write("domain " + dnsInfo.getDomainName());
            bufferedWriter.newLine();

        }

    }

}
