package com.talnetix.app.remote.example;

import com.talnetix.app.bom.SecurityKey;
import com.talnetix.app.remote.TRRemoteUtility;
import com.talnetix.app.remote.TRSystemServiceRI;
import com.talnetix.base.exception.SecurityException;

import java.rmi.RemoteException;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.LogManager;
import org.apache.log4j.SimpleLayout;

/** Example code for a simple connect to a Total Recall Resource Manager
 * and logon.
 */
public class TRConnectionExample
    {
    /**
     * Connects to the Resource Manager, checks it answers, logs on and prints the security key.
     * Any remote or security failure prints the stack trace and exits with status 1.
     */
    public static void main( String[] args )
	{
// Total Recall uses Apache's Log4j framework.
// You need to configure the logging subsystem at the start of your client.

System.setProperty("log4j.defaultInitOverride", "true");
// Clearing the configuration before adding the console appender means log output goes only to
// System.out.
LogManager.resetConfiguration();
LogManager.getRootLogger().addAppender(
    new ConsoleAppender( new SimpleLayout(), ConsoleAppender.SYSTEM_OUT ) );

// The arguments...
// [rmIpAddress [rmPort]] on the command line take the place of the fixed ones.
String rmIpAddress = args.length > 0 ? args[0] : "192.168.4.115";
int rmPort = args.length > 1 ? Integer.parseInt( args[1] ) : 10010;
String trPassword = "0000";

// Get the system Remote Interface reference
TRSystemServiceRI trSystemService = null;
    try {
	trSystemService =
	    TRRemoteUtility.getSystemService( rmIpAddress, rmPort );
	}
    catch ( RemoteException e )
	{
	e.printStackTrace();
	System.exit( 1 );
	} 

// Verify that system service is alive
    try {
	// A ping makes an unreachable service fail here, before logon is tried.
	trSystemService.ping();
	}
    catch ( RemoteException e )
	{
	e.printStackTrace();
	System.exit( 1 );
	} 

// Logon and bind to session object
SecurityKey securityKey = null;
    try {
	securityKey = trSystemService.logon( trPassword, "example" );
	}
    catch ( RemoteException e )
	{
	e.printStackTrace();
	System.exit( 1 );
	} 
    catch ( SecurityException e )
	{
	e.printStackTrace();
	System.exit( 1 );
	} 
// Reached only when logon returned without throwing, since every failure path above exits.
System.out.println( "GOT SECURITY KEY: " + securityKey.toString() );
	}
    }
