package com.talnetix.os;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/**
 * Parser for df style output describing a mounted network share.
 *
 * A data line looks like this:
 *
 *   //fileserver.example/backups  141527396 138128320 161616 99% /mnt/test
 *
 * When the share name is long, it is printed on its own line and the
 * numbers follow on the next line.
 */
public class NetworkShareInfoParser
extends SimpleProcessParser
{

    // constructor
    public NetworkShareInfoParser()
    {
        super();
    }

    public ProcessObject parseInputStream( InputStream ios )
    throws IOException
    {
        InputStreamReader inputStreamReader = new InputStreamReader(ios);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

        // If no data line is found, the returned object keeps its default used and free values.
        NetworkShareProcessObject nspo = new NetworkShareProcessObject();

        String line = null;

        // Set when the share name was on a line of its own, so the
        // following line starts directly with the numbers.
        boolean hasThreeLines = false;

        while( ( line = bufferedReader.readLine() ) != null )
        {
            // this will trim leading white space on
            // the string.
            line = line.trim();

            // skip the header line
            if( line.indexOf( "Filesystem" ) != -1 ) 
            {
                continue;
            }

            // create a tokenized list so we can parse
            StringTokenizer st = new StringTokenizer( line );

            // A line with one token is taken as a long share name, e.g.
            // "//fileserver.example/backups" alone, with numbers on the next line.
            if( st.countTokens() == 1 ) 
            {
                // only the share name is on this line;
                // the numbers follow on the next one
                hasThreeLines = true;
                continue;
            }

            // skip the share name if it is on this line
            if( !hasThreeLines ) 
            {
                // On a one-line entry the first token is the share name; after a split entry the
                // line starts at the total column.
                st.nextToken();
            }

            // bypass Total values
            st.nextToken();

            // extract Used value
            try 
            {
                // Used and Available are the second and third numbers; a value that does not parse
                // is skipped and left unset.
                long usedSpace = Long.parseLong( st.nextToken() );
                nspo.setUsedSpace( usedSpace );
            }
            catch( NumberFormatException nfe )
            {
                // we couldn't parse this??
            }

            // extract Available value
            try 
            {
                long freeSpace = Long.parseLong( st.nextToken() );
                nspo.setFreeSpace( freeSpace );
            }
            catch( NumberFormatException nfe )
            {
                // we couldn't parse this??
            }

            // only the first data line is needed
            break;
        }

        return nspo;
    }
}
