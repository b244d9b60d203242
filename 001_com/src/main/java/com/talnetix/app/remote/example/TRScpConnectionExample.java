package com.talnetix.app.remote.example;

import com.talnetix.app.remote.TRScpConnection;

import java.io.IOException;

/** Example code for using TRScpConnection
 */
public class TRScpConnectionExample
    {
    public static void main( String[] args )
	throws IOException
	{

// Opens the connection on construction. The connection is closed whether or not authorisation
// succeeded.
TRScpConnection scpConnection = new TRScpConnection( "192.168.4.115", "totalrecall" );
if ( ! scpConnection.isAuthorized() )
    System.out.println( "Authorisation FAILED" );
else
    {
    System.out.println( "Authorised!!!" );

    // Copies the remote file into the local directory, then uploads it back under a new remote
    // name with mode 0644.
    scpConnection.getRemoteFile( "/home/totalrecall/tmp/systemLogJ", "c:\\" );
    scpConnection.putAsLocalFile( "c:\\systemLogJ", "/tmp/systemLogX", "0644" );
    }
scpConnection.close();
	}
    }
