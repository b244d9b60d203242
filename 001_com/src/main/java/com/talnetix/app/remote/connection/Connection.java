/*
 * Holds one session to a remote server described by a profile: it optionally dials, looks up the
 * remote service stubs on the profile's host and registry port, then logs on with the decrypted
 * PIN and user name to get a security key. The constructor runs logon at once, and logon can be
 * called again later to reconnect. The status and failure-reason fields record how far the last
 * attempt got. Getters expose the bound stubs and role checks based on the key.
 */
package com.talnetix.app.remote.connection;

import com.talnetix.app.bom.SecurityKey;
import com.talnetix.app.bom.SecurityLevelType;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remote.TRAgentServiceRI;
import com.talnetix.app.remote.TRArchiveServiceRI;
import com.talnetix.app.remote.TRConfigurationServiceRI;
import com.talnetix.app.remote.TRDatabaseServiceRI;
import com.talnetix.app.remote.TRManualCallControlServiceRI;
import com.talnetix.app.remote.TRMonitorServiceRI;
import com.talnetix.app.remote.TROperatorServiceRI;
import com.talnetix.app.remote.TRPlayServiceRI;
import com.talnetix.app.remote.TRRemoteUtility;
import com.talnetix.app.remote.TRSmdrServiceRI;
import com.talnetix.app.remote.TRSystemServiceRI;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.util.SimpleStringEncrypter;
import com.talnetix.tech.util.StringUtils;

import java.rmi.RemoteException;

import org.apache.log4j.Logger;

/**
 * <br>
 * This is a generic connection back to Totalrecall.
 * 
 */
public class Connection
{
	/**
	 * Status values: logon moves to CONNECTED after the system service is bound and to LOGGED_IN
	 * once a key is returned. It sets FAILED_CONNECT on dial or remote errors.
	 */
	public final static int NOT_CONNECTED = 0;
	public final static int CONNECTED = 1;
	public final static int FAILED_CONNECT = 2;
	public final static int LOGGED_IN = 3;
	
	
	
	/**
	 * Constructor for creating a connection to Totalrecall; logs on immediately.
	 * 
	 */
	public Connection(TRProfile trLan)
	{
		super();
		
		// The profile is kept because every later logon reads its address, PIN, dialup flag and
		// user from it.
		this.trProfile = trLan;
		// This must be set before logon runs, because bind reads registryPort; otherwise the
		// default port would be used.
		this.registryPort = trLan.getRmiPort();
		
		// Connect immediately
		try 
		{
			// Logon failures are only logged here, so construction always completes; callers must
			// check isConnectionLoggedIn and getConnectionFailureReason.
			logon( trLan.getUser() );
		}
		catch (RemoteException re) 
		{
			logger.debug("Can not logon: \n" + re);
			re.printStackTrace();
		}
	}

	
	
	/**
	 * Takes effect only on the next logon, when bind looks the services up again.
	 */
	public void setRegistryPort(int port)
	{
		this.registryPort = port;
	}
	
	
	public void logon(String user) throws RemoteException
	{
		try
		{
			connect(trProfile);
			bind(trProfile.getAddress());
			// bind never throws: a failed lookup leaves the system service null, and a
			// RemoteException in bind clears every stub. This check turns both cases into a
			// RemoteException.
			if (trSystemService == null)
			{
				connectionFailureReason = StringUtils.printf(Messages.getString("TRConnection.Cannot_bind_to_TR_%s_1"), trProfile.getAddress()); //$NON-NLS-1$
				throw new RemoteException(connectionFailureReason);
			}
			
			connectionStatus = CONNECTED;
				

			// The profile stores the PIN encrypted; it is decrypted only for this call.
			String clearPin = SimpleStringEncrypter.getInstance().decrypt( trProfile.getPin() );
				
				
			// securityKey is assigned only when logon returns; if it throws, the key from an
			// earlier logon is kept.
			securityKey = trSystemService.logon(clearPin, user); 
			connectionStatus = LOGGED_IN;
				
			
		}
		catch (RemoteException re)
		{
			connectionFailureReason = re.getMessage();
			connectionStatus = FAILED_CONNECT;
			throw re;
		}
		catch (com.talnetix.base.exception.SecurityException ase)
		{
			connectionFailureReason = ase.getMessage();
			// A SecurityException from the try block is swallowed, leaving the session bound but
			// not logged in. No exception reaches the caller, so only the status shows it.
			connectionStatus = CONNECTED;
		}
		catch (ConnectionException ce)
		{
			connectionFailureReason = ce.getMessage();
			connectionStatus = FAILED_CONNECT;
			// A dial failure is rethrown with the bind message, while connectionFailureReason
			// keeps the dialer's own message.
			throw new RemoteException( 
					StringUtils.printf(
							Messages.getString("TRConnection.Cannot_bind_to_TR_%s_1"), //$NON-NLS-1$
							trProfile.getAddress()) 
				);
		}
	}
	
	/**
	 * CONNECTED does not count, so a bound session whose logon was rejected still reports false
	 * here.
	 */
	public boolean isConnectionLoggedIn()
	{
		return connectionStatus == LOGGED_IN;
	}
	
	public String getConnectionFailureReason()
	{
		return connectionFailureReason;
	}
	
	/**
	 * Each stub getter may return null if its lookup failed or bind cleared all references after a
	 * RemoteException.
	 */
	public TRSystemServiceRI getSystemService() 
	{ 
		return trSystemService; 
	}
	
	public TROperatorServiceRI getOperatorService() 
	{
		return trOperatorService; 
	}
	
	public TRManualCallControlServiceRI getManualCallControlService() 
	{ 
		return trManualCallControlService; 
	}	
	
	public TRMonitorServiceRI getMonitorService() 
	{ 
		return trMonitorService; 
	}	
	
	public TRPlayServiceRI getPlayService() 
	{ 
		return trPlayService; 
	}	

	public TRArchiveServiceRI getArchiveService() 
	{ 
		return trArchiveService; 
	}	

	public TRDatabaseServiceRI getDatabaseService() 
	{ 
		return trDatabaseService; 
	}	
		
	public TRConfigurationServiceRI getConfigurationService() 
	{ 
		return trConfigurationService; 
	}	

	public TRAgentServiceRI getAgentService() 
	{ 
		return trAgentService; 
	}
	
	public TRSmdrServiceRI getSmdrService()
	{
		return trSmdrService;
	}
	
	public boolean isAdministratorLogon()
	{
		if (securityKey == null)
			return false;
		
		// Compares the numeric level types; false when no logon has succeeded yet.
		return securityKey.getSecurityLevel().getType() == SecurityLevelType.ADMIN.getType();
	}
	
	public boolean isUserLogon()
	{
		if (securityKey == null)
			return false;
		
		return securityKey.getSecurityLevel() == SecurityLevelType.USER;
	}
	
	
	/**
	 * Returns the key's string form, or null before any successful logon.
	 */
	public String getSecurityKey()
	{
		String key = null;
		
		if (securityKey != null)
			key = securityKey.toString();
		
		return key;
	}
	
	public TRProfile getProfile()
	{
		return trProfile;
	}
	
	
	/**
	 * Lets the connection manager mark a session NOT_CONNECTED after a failed ping, so its poller
	 * tries logon again.
	 */
	public void setConnectionStatus(int status)
	{
		this.connectionStatus = status;
	}
	
	
	/**
	 * Dials the TotalRecall system specified by profile
	 * if the profile is a dialup profile.
	 * 
	 */
	private void connect(TRProfile profile)	throws ConnectionException
	{
		// Non-dialup profiles skip dialing; a dial failure throws ConnectionException, which logon
		// handles.
		if (profile.isDialup())
		{
			DialupMgr.getInstance().dial(profile.getDialupNumber(),"dialup","<DIALUP_PASSWORD>");
		}
	}
	
	
	
	
	/**
	 * Attempt to obtain an RMI reference to the remote services
	 * on the given host.  If any lookup throws, all references are cleared.
	 */
	private void bind(String trHost)
	{
		// Lookups run in a fixed order: a null result is only logged and the next lookup still
		// runs. A RemoteException stops the sequence.
		try
		{
			// TR System 
			// ---------------------------------
			trSystemService = TRRemoteUtility.getSystemService(trHost, registryPort);
			if (trSystemService == null)
				logger.error("Failed to bind to remote TR System Service.");	//$NON-NLS-1$
			
			
			// TR Operator 
			// ---------------------------------
			trOperatorService = TRRemoteUtility.getOperatorService(trHost, registryPort);
			if (trOperatorService == null)
				logger.error("Failed to bind to remote TR Operator Service.");	//$NON-NLS-1$
			
						
			// Manual Call Control
			// ---------------------------------
			trManualCallControlService = TRRemoteUtility.getManualCallControlService(trHost, registryPort);
			if (trManualCallControlService == null)
				logger.error("Failed to bind to remote TR Manual Call Control Service.");	//$NON-NLS-1$
						
			
			// Monitor Service
			// ---------------------------------
			trMonitorService = TRRemoteUtility.getMonitorService(trHost, registryPort);
			if (trMonitorService == null)
				logger.error("Failed to bind to remote TR Monitor Service.");	//$NON-NLS-1$
			
			
			// Play Service
			// ---------------------------------
			trPlayService = TRRemoteUtility.getPlayService(trHost, registryPort);
			if (trPlayService == null)
				logger.error("Failed to bind to remote TR Play Service.");	//$NON-NLS-1$

			// Archive Service
			// ---------------------------------
			trArchiveService = TRRemoteUtility.getArchiveService(trHost, registryPort);
			if (trArchiveService == null)
				logger.error("Failed to bind to remote TR Archive Service.");	//$NON-NLS-1$
			
			// Database Service
			// ---------------------------------
			trDatabaseService = TRRemoteUtility.getDatabaseService(trHost, registryPort);
			if (trDatabaseService == null)
				logger.error("Failed to bind to remote TR Database Service.");	//$NON-NLS-1$

			// Configuration Service
			// ---------------------------------
			trConfigurationService = TRRemoteUtility.getConfigurationService(trHost, registryPort);
			if (trConfigurationService == null)
				logger.error("Failed to bind to remote TR Configuration Service.");	//$NON-NLS-1$

			// Agent Service
			// ---------------------------------
			trAgentService = TRRemoteUtility.getAgentService(trHost, registryPort);
			if (trAgentService == null)
				logger.error("Failed to bind to remote TR Agent Service.");	//$NON-NLS-1$
			
			// SMDR Service
			// ---------------------------------
			trSmdrService = TRRemoteUtility.getSmdrService(trHost, registryPort);
			if (trSmdrService == null)
				logger.error("Failed to bind to remote TR SMDR Service.");	//$NON-NLS-1$
		}
		catch (RemoteException re)
		{
			// On a RemoteException, every reference is cleared, including those already bound in
			// this pass, so no stub from a half-finished bind survives.
			trSystemService = null;
			trOperatorService = null;
			trManualCallControlService = null;
			trMonitorService = null;
			trPlayService = null;
			trArchiveService = null;
			trDatabaseService = null;
			trConfigurationService = null;
			trAgentService = null;
			trSmdrService = null;
		}
	}

	/**
	 * Starts as NOT_CONNECTED and always holds one of the four status constants.
	 */
	protected int connectionStatus = NOT_CONNECTED;
	/**
	 * Null until the first failure; a later successful logon does not clear it.
	 */
	protected String connectionFailureReason;
	

	private TRSystemServiceRI trSystemService;

	private TROperatorServiceRI trOperatorService;

	private TRManualCallControlServiceRI trManualCallControlService;
	
	private TRMonitorServiceRI trMonitorService;
	
	private TRPlayServiceRI trPlayService;

	private TRArchiveServiceRI trArchiveService;
	
	private TRDatabaseServiceRI trDatabaseService;
	
	private TRConfigurationServiceRI trConfigurationService;
	
	private TRAgentServiceRI trAgentService;
	
	private TRSmdrServiceRI trSmdrService;
	
	/** Total Recall Profile */
	private TRProfile trProfile;

	/** Security Key returned after a logon */
	private SecurityKey securityKey;
	
	
	/** Total Recall Registry Port - default */
	private int registryPort = 10010; 

	private static Logger logger = Logger.getLogger("com.talnetix.app.remote.connection");
	
}
