/*
 * Collects resolver settings line by line as processLine is called for each line. Lines starting
 * with # or ; are skipped, each nameserver line adds its address to one shared list, and each
 * domain line stores its value, both in the inherited values map under the keys nameserver and
 * domain.
 */
package com.talnetix.os;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads a DNS config file
 */
public class DNSFileReader extends AbstractFileReader {

    private static Logger _log = LoggerFactory.getLogger("com.talnetix.os");

    public static final String HASH = "#";

    public static final String SEMICOLON = ";";

    public static final String NAME_SERVER = "nameserver";

    public static final String DOMAIN = "domain";

    /**
     * One list per reader; this same instance is put into values, so later additions show through
     * the map without another put.
     */
    private List nameservers = new ArrayList(5);

    public DNSFileReader() {
        super();

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talnetix.os.AbstractFileReader#processLine(java.lang.String)
     */
    public void processLine(String line) throws IOException {

        if (line.startsWith(HASH) || line.startsWith(SEMICOLON)) {
            // ignore comment line
            _log.debug("Bypassing comment line: " + line);
        } else if (line.startsWith(NAME_SERVER)) {

            // Example: "nameserver  x " yields "x". A bare "nameserver" yields an empty string,
            // which is not added, though the list is still registered below.
            String nameserver = line.substring(NAME_SERVER.length()).trim();

            if (nameserver.length() > 0) {
                nameservers.add(nameserver);
                _log.debug("Added " + nameserver + " to " + nameservers);
            }

            // ensure values map contains a list of nameservers

            if (!values.containsKey(NAME_SERVER)) {
                values.put(NAME_SERVER, nameservers);
            }

        } else if (line.startsWith(DOMAIN)) {

            // A later domain line replaces an earlier one, and the stored value may be empty.
            String domain = line.substring(DOMAIN.length()).trim();
            values.put(DOMAIN, domain);
            _log.debug("Added " + domain + " to " + values);
        }

    }

}
