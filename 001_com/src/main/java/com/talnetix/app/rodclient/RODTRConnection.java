/*
 * Tracks one shared connection to the remote agent service and logs the current agent on through
 * it. Status moves from NOT_CONNECTED to CONNECTED when bind finds the service, and to LOGGED_IN
 * after a logon call succeeds. login binds first when needed, using the address and port held in
 * RODModel, and copies the logon results back into that model.
 */
package com.talnetix.app.rodclient;

import com.talnetix.app.remote.LoginReturn;
import com.talnetix.app.remote.TRAgentServiceRI;
import com.talnetix.app.remote.TRRemoteUtility;

import java.rmi.RemoteException;

public class RODTRConnection 
{
	public static final int NOT_CONNECTED = 0;
	public static final int CONNECTED = 1;
	public static final int LOGGED_IN = 2;
	
	private int					connectionStatus;
	private TRAgentServiceRI	trAgentService;
	private static RODTRConnection sInstance = new RODTRConnection();

	public static RODTRConnection getInstance()
	{
		return sInstance;
	}
	
	private RODTRConnection()
	{
		connectionStatus = NOT_CONNECTED;
	}

	public int getConnectionStatus() {
		return connectionStatus;
	}
	
	public void setConnectionStatus(int connectionStatus) {
		this.connectionStatus = connectionStatus;
	}
	
	public boolean isLoggedOn() {
		return connectionStatus == LOGGED_IN;
	}

	public boolean login()
		throws RemoteException, com.talnetix.base.exception.SecurityException
	{	
		// Binding happens only when not connected. A connected or logged-in state reuses the
		// existing service, so a second login logs on again over it.
		if(connectionStatus==NOT_CONNECTED)
			bind(RODModel.getInstance().getIpAddress(),
				RODModel.getInstance().getPortBase());
		
		// Status is still NOT_CONNECTED here only when the lookup found no service, and then false
		// is returned.
		if(connectionStatus==CONNECTED 
			|| connectionStatus==LOGGED_IN)
		{
			// This flag is reset before the call. If logon throws, the exception reaches the
			// caller and the status stays as it was.
			RODModel.getInstance().setAnotherAgentLoggedIn(false);

			// Current agent settings must already be in RODModel; the frame's handleLogin stores
			// them before asking for a login.
			LoginReturn retVal = trAgentService.logon(
			RODModel.getInstance().getPin(),
			RODModel.getInstance().getCurrentAgentSettings().getAgentName(),
			RODModel.getInstance().getCurrentAgentSettings().getAgentPassword(),
			RODModel.getInstance().getExtension());
			
			RODModel.getInstance().setRecording(retVal.recording);
			RODModel.getInstance().setSecurityKey(retVal.securityKey);
			RODModel.getInstance().setExtensionSettings(retVal.extSettings);
			RODModel.getInstance().setAnotherAgentLoggedIn(retVal.anotherLoggedIn);
			RODModel.getInstance().setOtherAgentLoggedIn(retVal.agentLoggedIn);
			connectionStatus = LOGGED_IN;
			return true;
		}
		return false;
	}

	public TRAgentServiceRI getRemoteInterface()
	{
		return trAgentService;
	}
	
	public void bind(String ipAddress, int portBase)
		throws RemoteException
	{
		// The old reference and status are cleared first, so a failed lookup, thrown or giving no
		// service, leaves no stale service and the status NOT_CONNECTED.
		trAgentService = null;	
		connectionStatus = NOT_CONNECTED;
		trAgentService = TRRemoteUtility.getAgentService(ipAddress, portBase);
		if(trAgentService!=null)
			connectionStatus = CONNECTED;
	}
}
