package com.talnetix.os;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.List;

/**
 * If there is one server: 
 *     <server> prefer minpoll 4 maxpoll 6 iburst
 *     restrict <server> mask 255.255.255.255 nomodify notrap noquery
 *
 * If there are two servers:
 *     Add above and add another
 *     <server> minpoll 4 maxpoll 6 iburst
 *     restrict <server> mask 255.255.255.255 nomodify notrap noquery
 *
 * The local clock is always added as a fall back.
 */
public class NtpFileWriter
    implements ConfigFileWriter
{

    /**
     * Only the first two entries are written; each must be a String or the cast throws
     * ClassCastException.
     */
    protected List servers;

    public NtpFileWriter( List servers_ )
    {
        this.setServers( servers_ );
    }

    public void setServers( List servers_ )
    {
        this.servers = servers_;
    }

    public void write( BufferedWriter bufferedWriter )
            throws IOException
    {
        String server;

        // drift file and access restrictions
        bufferedWriter.write( "driftfile /var/lib/ntp/drift" );
        bufferedWriter.newLine();

        bufferedWriter.write( "restrict default kod nomodify notrap nopeer noquery" );
        bufferedWriter.newLine();

        bufferedWriter.write( "restrict -6 default kod nomodify notrap nopeer noquery" );
        bufferedWriter.newLine();

        bufferedWriter.write( "restrict 127.0.0.1" );
        bufferedWriter.newLine();

        bufferedWriter.write( "restrict -6 ::1" );
        bufferedWriter.newLine(); 

        // write a line for each ntp server; at most two
        // servers are used, the first one preferred.

        if( servers.size() > 0 ) 
        {
            // The first server gets "prefer" so ntp favours it over the second.
            server = ( String )servers.get( 0 );
            bufferedWriter.write( "server " + server + " prefer minpoll 4 maxpoll 6 iburst" );
            bufferedWriter.newLine();   

            bufferedWriter.write( "restrict " + server + " mask 255.255.255.255 nomodify notrap noquery" );
            bufferedWriter.newLine();     
        }

        if( servers.size() > 1 )
        {
            server = ( String )servers.get( 1 );
            bufferedWriter.write( "server " + server + " minpoll 4 maxpoll 6 iburst" );
            bufferedWriter.newLine();   

            bufferedWriter.write( "restrict " + server + " mask 255.255.255.255 nomodify notrap noquery" );
            bufferedWriter.newLine();  
        }

        // local clock as a fall back

        bufferedWriter.write( "server 127.127.1.0" );
        bufferedWriter.newLine();

        bufferedWriter.write( "fudge 127.127.1.0 stratum 10" );
        bufferedWriter.newLine();
    }

}
