package com.talnetix.app.remote.example;

import com.talnetix.app.remote.TRScpConnection;

import java.io.File;
import java.io.IOException;

/** Example code for using TRScpConnection
 */
public class TRScpConnectionExample
    {
    public static void main( String[] args )
	throws IOException
	{

// [host [localDirectory]] on the command line take the place of the fixed ones.
String host = args.length > 0 ? args[0] : "192.168.4.115";
String localDirectory = args.length > 1 ? args[1] : "c:\\";

// Opens the connection on construction. The connection is closed whether or not authorisation
// succeeded.
TRScpConnection scpConnection = new TRScpConnection( host, "totalrecall" );
if ( ! scpConnection.isAuthorized() )
    System.out.println( "Authorisation FAILED" );
else
    {
    System.out.println( "Authorised!!!" );

    // Copies the remote file into the local directory, then uploads it back under a new remote
    // name with mode 0644.
    scpConnection.getRemoteFile( "/home/totalrecall/tmp/systemLogJ", localDirectory );
    scpConnection.putAsLocalFile( new File( localDirectory, "systemLogJ" ).getPath(), "/tmp/systemLogX", "0644" );
    }
scpConnection.close();
	}
    }
