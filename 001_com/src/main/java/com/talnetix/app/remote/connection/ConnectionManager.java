package com.talnetix.app.remote.connection;

import com.talnetix.app.remoteui.common.CurrentUser;
import com.talnetix.app.remoteui.settings.TRProfile;

import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 *
 * There are two types of connections:  TR and Dialup.
 *
 * Each TR connection is a LAN connection kept per profile ID.
 *
 * There is at most one dialup connection at a time; cascaded
 * profiles connect over the LAN once their cascade host is dialed.
 *
 * All TR connections are polled periodically and re-logged on
 * or marked dead as needed.
 *
 */
public class ConnectionManager
{
	
	private static Logger logger = Logger.getLogger("com.talnetix.app.remote.connection"); //$NON-NLS-1$
	
	private static final int POLL_TIMEOUT = 5000;
	
	private static ConnectionManager sInstance = new ConnectionManager();


	/**
	 * Trvr connections mapped by profile ID.
	 */
	private Map trConnections;
	
	private Connection currentDialupConnection = null;
	private TRProfile   currentDialupProfile = null;

	private List listenerList;
	
	private Timer timer;
	private boolean pollingActive = true;
	
	/** 
	 * Getter for the connection manager singleton, responsible for utilitizing connections
	 * back to totalrecall
	 */
	public static ConnectionManager getInstance()
	{
		return sInstance;
	}


	
	private ConnectionManager() 
	{
		trConnections = Collections.synchronizedMap( new HashMap() );
		
		listenerList = Collections.synchronizedList( new LinkedList() );

		// Fire a timer that will poll the connections every 5 s		
		timer = new Timer();
		timer.schedule(
				new TimerTask() 
				{
					public void run() 
					{ 
						pollConnections(); 
					}
				},
				POLL_TIMEOUT
			);
	}
	
	
	
	/**
	 * Show all the connections currently in this manager
	 */
	private void dumpConnections()
	{
		Iterator keys = trConnections.keySet().iterator();
		while( keys.hasNext() )
		{
			Integer key = (Integer)keys.next();
			Connection conn = (Connection)trConnections.get(key);
			logger.debug("Connection: " + key.toString() + " -> " + conn.getProfile().getAddress());
		}
	}
	
	/**
	 * Get key for the connection map
	 */
	private Integer getKey(TRProfile profile)
	{
		return new Integer(profile.getProfileID());
	}

	public void addConnectionListener(ConnectionListener listener) {

		if ( !listenerList.contains(listener) )
			listenerList.add(listener);
		
	}

	private void notifyConnectionMade(TRProfile profile) {

		if (!listenerList.isEmpty()) {
			
			Iterator iter = new LinkedList(listenerList).iterator();
			
			while(iter.hasNext()) {
				
				ConnectionListener cl = (ConnectionListener)iter.next();
				cl.handleConnectionMade(profile);
			}
		}
	}
	
	private void notifyConnectionFailed(TRProfile profile) {

		if (!listenerList.isEmpty()) {
			
			Iterator iter = new LinkedList(listenerList).iterator();
			
			while(iter.hasNext()) {
				
				ConnectionListener cl = (ConnectionListener)iter.next();
				cl.handleConnectionFailed(profile);
			}
		}
		
	}
	
		
	/**
	 * <code>getNewConn</code> creates a TRVR connection for the profile.
	 * A dialup profile reuses the current dialup connection if it is the
	 * same profile and still logged in; otherwise the line is hung up and
	 * the profile is dialed. A cascaded profile first makes sure its
	 * cascade host is the dialed profile, then connects over the LAN.
	 * 
	 * @param profile 
	 * @return Instance of type Connection
	 * @throws ConnectionException If the dialup connection cannot be logged on
	 */
	public static Connection getNewConnection(TRProfile profile) throws ConnectionException, com.talnetix.base.exception.SecurityException
	{
		return ConnectionManager.getInstance().getNewConn(profile);
	}

	/**
	 * Get the current connection 
	 */
	public static Connection getConnection(TRProfile profile) throws ConnectionException
	{
		return ConnectionManager.getInstance().getConn(profile);
	}

	
	/**
	 * Get the current connection 
	 */
	private Connection getConn(TRProfile profile) throws ConnectionException
	{
		if (profile.isDialup()) {
			
			// getConn does not hold the manager lock while it checks the dialup slot; a profile
			// that is not the dialed one causes a hangup and a fresh dial.
			if ( profile == currentDialupProfile ) 
				return currentDialupConnection;
			else {
				disconnectDialup();
				return getNewConn(profile);
			}
		} 
		else {
				if ( !trConnections.containsKey(getKey(profile)) ) 
					throw new ConnectionException("Connection does not exist.");		
				
				return (Connection)trConnections.get(getKey(profile));
		}

	}
	

	
	
	/**
	 * Synchronized with disposeConn and pollConnections so that the single dialup slot and the
	 * connection map change under one lock.
	 */
	private synchronized  Connection getNewConn(TRProfile profile) throws ConnectionException
	{
		
		// The profile is marked inactive first and set active again only once a logon succeeds, so
		// a failure part way through leaves it inactive.
		profile.setActive(false);
		
		if ( System.getSecurityManager() == null ) 
			System.setSecurityManager(new RMISecurityManager());

		if ( profile.isDialup() )
		{	
			// Already dialed and logged in with this profile?
			if ( ( profile == currentDialupProfile ) && (currentDialupConnection.isConnectionLoggedIn() ) )
			{
				profile.setActive(true);
				return currentDialupConnection;
			}
			else {
				if (currentDialupProfile != null) {
					currentDialupProfile.setActive(false);
				}
				// Only one dialup line exists, so any other dialed profile is hung up before
				// dialing a new one.
				DialupMgr.getInstance().hangup();
				
				currentDialupProfile = profile;
				currentDialupConnection = new Connection( profile );

				if ( !currentDialupConnection.isConnectionLoggedIn() )
				{
					String failureReason = currentDialupConnection.getConnectionFailureReason();
					// The slot is cleared on failure so later calls do not reuse a connection that
					// was never logged in.
					currentDialupConnection = null;
					currentDialupProfile = null;
					throw new ConnectionException("CONNECT FAILED: " + failureReason);
				}
				profile.setActive(true);
				return currentDialupConnection;
			}
		}
		else if ( profile.isCascaded() ) {
			
			TRProfile cascadeHost = CurrentUser.getCurrentUser().getTRProfileByID( profile.getCascadeHostID() );
				
			// Cascade host already dialed and logged in?
			if ( ( cascadeHost == currentDialupProfile ) && (currentDialupConnection.isConnectionLoggedIn() ) )
			{
				return getNewLanConnection(profile);
			}
			else {
				if (currentDialupProfile != null) {
					currentDialupProfile.setActive(false);
				}	
				DialupMgr.getInstance().hangup();
				// A cascaded profile is reached through its host, so the host takes the dialup
				// slot and the cascaded profile gets a LAN connection keyed by its own ID.
				currentDialupProfile = cascadeHost;
				currentDialupConnection = new Connection( cascadeHost );
				if ( !currentDialupConnection.isConnectionLoggedIn() )
				{
					String failureReason = currentDialupConnection.getConnectionFailureReason();
					currentDialupConnection = null;
					currentDialupProfile = null;
					throw new ConnectionException("CONNECT FAILED: " + failureReason);
				}					
				
				return getNewLanConnection(profile);
			}							
		}
		else
		{
			return getNewLanConnection(profile);
		}
	}


	
	/**
	 * Returns null if the profile already has a connection; the existing one is left in place, not
	 * replaced.
	 */
	private Connection getNewLanConnection(TRProfile profile) 
	{
		// Make sure this profile doesn't exist.  Each profile gets
		// at most one connection.
		
		if ( trConnections.containsKey(getKey(profile)) ) 
		{
			logger.error("Attempt to add duplicate connection for TRVR with profile ID: "+profile.getProfileID()); 
			return null;
		}
			
		trConnections.put(getKey(profile), new Connection( profile ) );
		Connection con = (Connection)trConnections.get(getKey(profile));
		
		// The connection is stored even when its logon failed; the poller keeps retrying it until
		// it is disposed.
		profile.setActive( con.isConnectionLoggedIn() );
		
		if (logger.isDebugEnabled())
			dumpConnections();
		
		return con;
	}
	

	private void markConnDead(TRProfile profile) 
	{
		if ( profile.isDialup() )
		{
			// Dialup?
			if ( currentDialupProfile == profile )
			{
				disconnectDialup();
			}
		}
		else
		{
			if ( !trConnections.containsKey(getKey(profile)) ) 
				return;
			
			Connection con = (Connection)trConnections.get(getKey(profile));
			// LAN connections are only marked NOT_CONNECTED, not removed, so the next poll tries
			// to log them on again; a dialup is hung up outright.
			con.setConnectionStatus(Connection.NOT_CONNECTED);			
		}
	}

	
	/**
	 * Dispose the current connection, removing it
	 * from this manager
	 */
	public static void disposeConnection( TRProfile profile )
	{
		ConnectionManager.getInstance().disposeConn( profile );
	}
	
	
	/**
	 * Dispose the current connection, removing it
	 * from this manager
	 */
	public synchronized void disposeConn( TRProfile profile )
	{
			
		// Dialup?
		if ( profile.isDialup() )
		{
			if ( currentDialupProfile == profile )
			{
				disconnectDialup();
			}
		}
		else
		{
			if ( !trConnections.containsKey(getKey(profile)) ) 
				return;
			
			// Remove the Connection object from the hash.
			Integer key = getKey(profile);
			trConnections.remove(key);		
			profile.setActive(false);
			
			if (logger.isDebugEnabled()) 
			{
				logger.debug("Remaining connections after disposing of: " + key.toString() + " -> " + profile.getAddress());
				dumpConnections();
			}
		}
	}
	
	private synchronized void pollConnections()
	{	
		Iterator keys = trConnections.keySet().iterator();
		// pollingActive is only read here; clearing it stops the current pass, but the next pass
		// is still scheduled.
		while( keys.hasNext() && pollingActive )
		{
			Integer key = (Integer)keys.next();
			Connection conn = (Connection)trConnections.get(key);
			TRProfile profile = conn.getProfile();
			
			// not connected -- try to connect
			if (!conn.isConnectionLoggedIn())
			{
				// Is this a cascaded entry? If so, does it's cascade host match the current dialup?
				if ( profile.isCascaded() )
				{
					TRProfile cascadeHost = CurrentUser.getCurrentUser().getTRProfileByID( profile.getCascadeHostID() );
					// A cascaded profile is retried only while its host is the dialed profile and
					// still logged in; otherwise the logon would go to an unreachable host.
					if ( (currentDialupConnection == null) 
							||
					     (cascadeHost != currentDialupProfile)
							||
						 (!currentDialupConnection.isConnectionLoggedIn() )
						)
					{
						continue; // skip it
					} 
				}
				
				// We get here for Lan connections and cascaded connections for a 
				// matching dialup profile which is connected...
				try
				{					
					conn.logon(profile.getUser());
										
					if (conn.isConnectionLoggedIn()) 
					{
						profile.setActive(true);
						notifyConnectionMade(profile);
					}
				}
				catch (RemoteException re)
				{
					// Let the logon method update the connection status accordingly
					logger.debug("Can not logon: \n" + re);
				}				
			}
			// Connected -- ping to check the connection is still alive
			else
			{
				try 
				{
					conn.getSystemService().ping();
				}
				catch (RemoteException e)
				{
					// Notify connection listeners that no connection exists
					profile.setActive(false);
					markConnDead(profile);
					notifyConnectionFailed(profile);
				}
			}
		}
		
		// The timer runs once per schedule; each pass schedules the next, so a pass that throws
		// ends polling for good.
		timer.schedule(
				new TimerTask() 
				{
					public void run() 
					{ 
						pollConnections(); 
					}
				},
				POLL_TIMEOUT
			);
	}

	
	
	public boolean isCurrentDialupProfile( TRProfile profile )
	{
		return (currentDialupProfile == profile);		
	}

	public TRProfile getCurrentDialupProfile( )
	{
		return currentDialupProfile;		
	}

	
	public boolean isCascadeHostDialed( TRProfile cascadeProfile )
	{
		TRProfile cascadeHost = CurrentUser.getCurrentUser().getTRProfileByID( cascadeProfile.getCascadeHostID() );
		
		return (cascadeHost == currentDialupProfile);
	}
	
	
	public synchronized void disconnectDialup()
	{	
		// Disconnect
		if ( currentDialupProfile != null) {
			currentDialupProfile.setActive(false);
		}
		DialupMgr.getInstance().hangup();
		currentDialupProfile = null;
		currentDialupConnection = null;
	}	
	
}
