/*
 * Reads an NTP configuration line by line and collects the host named on each "server" line.
 * Comment lines and the local clock entry are skipped. The result is a map whose only key is
 * SERVER, mapped to the list of hosts in file order.
 */
package com.talnetix.os;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NtpFileReader
    implements ConfigFileReader
{

    public static String DRIFT_FILE   = "driftfile";
    public static String SERVER       = "server";
    public static String MULTICAST    = "multicastclient";
    /**
     * NtpFileWriter always appends a server line for this address; skipping it means reading back
     * a written file yields only the real servers.
     */
    public static String LOCAL_CLOCK  = "127.127.1.0";
    public static String COMMENT      = "#";

    private static Logger _log = LoggerFactory.getLogger("com.talnetix.os");

    public NtpFileReader()
    {
    }

    public Map read( BufferedReader reader )
            throws IOException
    {
        String line         = null;
        List servers        = new ArrayList( 2 );
        Map values          = new HashMap();

        while( ( line = reader.readLine() ) != null )
        {
            line = line.trim();
            // The test runs after trimming, so indented comment lines are skipped too.
            if( line.startsWith( COMMENT ) ) 
            {
                _log.debug( "bypassing line:" + line);
                continue;
            }
            else if( line.startsWith( SERVER ) )
            {
                // The address is matched anywhere on the line, not only as the host token.
                if( line.indexOf( LOCAL_CLOCK ) != -1 )
                {
                    _log.debug( "bypassing local server configuration" );
                    continue;
                }
                else
                {
                    // Strips the "server" keyword and keeps the first following token, so options
                    // are dropped, e.g. "server ntp1 prefer minpoll 4" gives "ntp1".
                    String tmp = line.substring( SERVER.length() );
                    StringTokenizer tokenizer = new StringTokenizer( tmp );
                    String server = tokenizer.nextToken();
                    servers.add( server );

                    _log.debug( "parsed server " + server );
                }
            } 
        }

        // The list is stored even when it is empty, so callers get an empty list rather than no
        // entry.
        values.put( SERVER, servers );
        return values;
    }
}
