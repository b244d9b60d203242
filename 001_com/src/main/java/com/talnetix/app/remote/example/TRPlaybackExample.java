package com.talnetix.app.remote.example;

import com.talnetix.app.bom.Recording;
import com.talnetix.app.bom.SecurityKey;
import com.talnetix.app.remote.TRDatabaseServiceRI;
import com.talnetix.app.remote.TRPlayServiceRI;
import com.talnetix.app.remote.TRRemoteUtility;
import com.talnetix.app.remote.TRSystemServiceRI;
import com.talnetix.base.audio.streaming.StreamPacketReceiver;
import com.talnetix.base.exception.DbBusyException;
import com.talnetix.base.exception.SecurityException;
import com.talnetix.base.exception.TooManySessionsException;
import com.talnetix.base.search.SearchCriteria;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.rmi.RemoteException;
import java.util.List;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.LogManager;
import org.apache.log4j.SimpleLayout;

/** Example code for using Total Recall to play a recording
 */
public class TRPlaybackExample
    {
    /**
     * Logs on, searches for recordings, and streams the first match to a local receiver. It then
     * waits for JVM shutdown before stopping playback.
     */
    public static void main( String[] args )
	{

// This is the usual log4j stuff
System.setProperty("log4j.defaultInitOverride", "true");
LogManager.resetConfiguration();
LogManager.getRootLogger().addAppender(
    new ConsoleAppender( new SimpleLayout(), ConsoleAppender.SYSTEM_OUT ) );

// The arguments...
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

TRPlayServiceRI trPlayService = null;
    try {
	trPlayService =
	    TRRemoteUtility.getPlayService( rmIpAddress, rmPort );
	}
    catch ( RemoteException e )
	{
	e.printStackTrace();
	System.exit( 1 );
	} 

TRDatabaseServiceRI trDatabaseService = null;
    try {
	trDatabaseService =
	    TRRemoteUtility.getDatabaseService( rmIpAddress, rmPort );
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
StreamPacketReceiver mpr = new StreamPacketReceiver( socketAddress );

// Attach a listener to the server and start it up
mpr.setPacketListener( new TRPlaybackClient() );
    try {
	mpr.startProcessing();
	}
    catch ( IOException e )
	{
	e.printStackTrace();
	System.exit( 1 );
	} 

// Now, get a list of recordings and play one of them
SearchCriteria searchCriteria = new SearchCriteria( 10 );
List recordingList = null;
    try {
	recordingList = trDatabaseService.getMatchingRecordings( securityKey.toString(), searchCriteria );
	}
    catch ( RemoteException e )
	{
	mpr.stopProcessing();
	e.printStackTrace();
	System.exit( 1 );
	} 
    catch ( DbBusyException e )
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
// A null result is treated the same as an empty list. This exits with status 0 because finding
// nothing is not an error.
if ( recordingList == null || recordingList.isEmpty() )
    {
    mpr.stopProcessing();
    System.out.println( "No recordings to play." );
    System.exit( 0 );
    }
// Play the first recording...
System.out.println( "Recordings to play:" );
for ( int idx = 0; idx < recordingList.size(); idx++ )
    {
    Recording r = (Recording)recordingList.get( idx );
    System.out.println( r.getFileName() );
    } 
// Only the first listed recording is played, though every file name is printed.
Recording recordingToPlay = (Recording)recordingList.get( 0 );

// Start the playback
String sessionKey = null; 
    try {
	// The returned session key identifies this playback in play and stopRemotePlayback.
	sessionKey = trPlayService.startRemotePlayback( securityKey.toString(), socketAddress,
	    new String[] { recordingToPlay.getFileName() } );
	// Nothing is sent until play is called on the started session.
	trPlayService.play( securityKey.toString(), sessionKey );
	}
    catch ( RemoteException e )
	{
	mpr.stopProcessing();
	e.printStackTrace();
	System.exit( 1 );
	} 
    catch ( IOException e )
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
	end.wait();
	}
    catch ( InterruptedException ie ) { ie.printStackTrace(); }
    }

// We've been signalled so do the end of run cleanup stuff
// Stop the playback session
    try {
	// Errors here are printed but do not stop the receiver shutdown below.
	trPlayService.stopRemotePlayback( securityKey.toString(), sessionKey );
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
