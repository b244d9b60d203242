package com.talnetix.app.remote.example;

import com.talnetix.app.bom.Recording;
import com.talnetix.app.bom.SecurityKey;
import com.talnetix.app.remote.TRMonitorServiceRI;
import com.talnetix.app.remote.TRRemoteUtility;
import com.talnetix.app.remote.TRSystemServiceRI;
import com.talnetix.base.audio.streaming.StreamPacketReceiver;
import com.talnetix.base.exception.MonitoringDisabledException;
import com.talnetix.base.exception.SecurityException;
import com.talnetix.base.exception.TooManySessionsException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.rmi.RemoteException;
import java.util.List;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.LogManager;
import org.apache.log4j.SimpleLayout;

/** Example code for monitoring a Total Recall recording
 *
 */
public class TRMonitoringExample
    {
    /**
     * Logs on, starts a local packet receiver, and asks the server to stream the first active
     * recording to it. It then waits until JVM shutdown to stop the stream.
     */
    public static void main( String[] args )
	{

// Set up the log4j subsystem
System.setProperty("log4j.defaultInitOverride", "true");
LogManager.resetConfiguration();
LogManager.getRootLogger().addAppender(
    new ConsoleAppender( new SimpleLayout(), ConsoleAppender.SYSTEM_OUT ) );

// The arguments...
// These are the IP address and port of the Resource Manager
// [rmIpAddress [rmPort [localIpAddress]]] on the command line take the place of the fixed ones.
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

// We can go directly for the monitoring service
TRMonitorServiceRI trMonitorService = null;
    try {
	trMonitorService =
	    TRRemoteUtility.getMonitorService( rmIpAddress, rmPort );
	}
    catch ( RemoteException e )
	{
	e.printStackTrace();
	System.exit( 1 );
	} 

// Create a local server
String localIpAddress = args.length > 2 ? args[2] : "192.168.4.212";					// We should be able to resolve off IF list
int localPort = 10099;								// Monitoring ports could come from a "pool"

InetSocketAddress socketAddress = new InetSocketAddress( localIpAddress, localPort );
// The same socketAddress is later passed to startRemoteMonitor and stopRemoteMonitor. The server
// sends packets to this address, so it must be one this host can bind.
StreamPacketReceiver mpr = new StreamPacketReceiver( socketAddress );

// Attach a listener to the server and start it up
mpr.setPacketListener( new TRMonitoringClient() );
    try {
	// The receiver is started before monitoring is requested so that no early packets are lost.
	mpr.startProcessing();
	}
    catch ( IOException e )
	{
	e.printStackTrace();
	System.exit( 1 );
	} 

// Now get a list of active recordings and start listening in on one of them
List activeRecordingList = null;
    try {
	activeRecordingList = trMonitorService.getActiveRecordings( securityKey.toString() );
	}
    catch ( RemoteException e )
	{
	// Every failure after startProcessing stops the receiver before exiting.
	mpr.stopProcessing();
	e.printStackTrace();
	System.exit( 1 );
	} 
    catch ( SecurityException e )
	{
	mpr.stopProcessing();
	e.printStackTrace();
	System.exit( 1 );
	} 
if ( activeRecordingList.isEmpty() )
    {
    System.out.println( "No active calls to monitor." );
    mpr.stopProcessing();
    System.exit( 1 );
    }
// Only the first active recording is monitored; the rest of the list is ignored.
Recording rec = (Recording)activeRecordingList.get( 0 );

// Start the monitoring
    try {
	trMonitorService.startRemoteMonitor( securityKey.toString(), rec.getChannelNumber(), socketAddress );
	}
    catch ( RemoteException e )
	{
	mpr.stopProcessing();
	e.printStackTrace();
	System.exit( 1 );
	} 
    catch ( TooManySessionsException e )
	{
	mpr.stopProcessing();
	e.printStackTrace();
	System.exit( 1 );
	} 
    catch ( MonitoringDisabledException e )
	{
	mpr.stopProcessing();
	e.printStackTrace();
	System.exit( 1 );
	} 
    catch ( SecurityException e )
	{
	mpr.stopProcessing();
	e.printStackTrace();
	System.exit( 1 );
	} 

// Set up a control mechanism
final Object end = new Object();
final Thread mainThread = Thread.currentThread();
// The hook runs on JVM shutdown, for example on Ctrl-C, wakes the main thread waiting on end and
// waits for it to finish the cleanup below, as the JVM halts once the hooks have returned.
Runtime.getRuntime().addShutdownHook( new Thread()
    {
    @Override
    public void run()
	{
	synchronized ( end )
	    {
	    end.notify();
	    }
	try {
	    mainThread.join();
	    }
	catch ( InterruptedException ie ) { ie.printStackTrace(); }
	}
    }
);

// Awaiting notification from the shutdown hook
synchronized ( end )
    {
    try {
	// A spurious wakeup or an interrupt also ends the wait and goes straight to cleanup.
	end.wait();
	}
    catch ( InterruptedException ie ) { ie.printStackTrace(); }
    }

// We've been signalled so do the end of run cleanup stuff
// Stop the monitoring session
    try {
	// Cleanup errors are only printed, so the receiver is still stopped below.
	trMonitorService.stopRemoteMonitor( securityKey.toString(), rec.getChannelNumber(), socketAddress );
	}
    catch ( RemoteException e )
	{
	e.printStackTrace();
	} 
    catch ( SecurityException e )
	{
	e.printStackTrace();
	} 

// Stop the network listener
mpr.stopProcessing();
	}
    }
