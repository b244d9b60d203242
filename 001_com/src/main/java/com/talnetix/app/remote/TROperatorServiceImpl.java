/*
 * Remote administrator operations for the recorder, published over RMI: shutting down for an
 * upgrade, resetting passwords, erasing all recordings, restoring factory defaults and setting the
 * system model. Each method first checks the caller's security key at ADMIN level through
 * SecurityMgr. That check returns the user name that is logged, and it throws before anything else
 * runs if authorization fails. The work itself goes to one AdminService held by this object,
 * except the upgrade, which runs on a separate thread.
 */
package com.talnetix.app.remote;

import com.talnetix.app.RecorderApp;
import com.talnetix.app.bom.SecurityLevelType;
import com.talnetix.app.services.AdminService;
import com.talnetix.base.exception.SecurityException;
import com.talnetix.base.security.SecurityMgr;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TROperatorServiceImpl extends UnicastRemoteObject implements
		TROperatorServiceRI {

	private static final long serialVersionUID = -2522928629441747777L;

	private static Logger logger = LoggerFactory.getLogger("com.talnetix.app.remote");

	/**
	 * One instance serves every remote call on this object, and RMI may run concurrent calls on
	 * different threads.
	 */
	private AdminService adminService = new AdminService();
	
	/**
	 * Exports the object on the given port through UnicastRemoteObject, so clients can call it as
	 * soon as construction completes.
	 */
	public TROperatorServiceImpl(int port) throws RemoteException {
		super(port);
		adminService = new AdminService();
	}

	public void shutdownForUpgrade(String securityKey) throws SecurityException, RemoteException {
		String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN, securityKey);
		logger.info("*** System rebooted (for upgrade) remotely by " + user);
		// Shutdown runs on its own thread after a one-second pause, so this method returns to the
		// remote caller before the application starts stopping; an interrupted sleep just cuts the
		// pause short.
		Thread thread = new Thread(new Runnable() {
			public void run ()
			{
			    try 
			    {
			      Thread.sleep(1000);
			    }
			    catch (InterruptedException ie) {
			    }
			    RecorderApp recorderApp = RecorderApp.getInstance();
			    // The upgrade is triggered before shutdown(true), the same flag that restart() in
			    // the system service passes.
			    recorderApp.triggerUpgrade();
			    recorderApp.shutdown(true);
			}
		});
		thread.start();
	}

	public void resetPasswords(String securityKey) throws SecurityException, RemoteException {
		String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN, securityKey);
		logger.info("Remote user " + user
				+ " reset all system passwords");
		adminService.resetPasswords();
	}

	public void eraseAllRecordings(String securityKey) throws SecurityException, RemoteException {
		String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN, securityKey);
		logger.info("Remote user " + user
				+ " deleted all recordings");
		adminService.eraseAllCalls();
	}

	public void restoreFactoryDefaults(String securityKey) throws SecurityException, RemoteException {
		String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN, securityKey);
		logger.info("Remote user " + user
				+ " restored factory defaults");
		adminService.restoreFactoryDefaults();
	}

	public void setModel(int model, String securityKey) throws SecurityException, RemoteException {
		String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN, securityKey);
		logger.info("Remote user " + user
				+ " set system model to " + model);
		// Only 0 to 10 inclusive is accepted, so 11 or -1 is rejected before AdminService is
		// called, though the value has already been logged. An IllegalArgumentException from
		// AdminService is rethrown as a RemoteException carrying the same message.
		if ((model >= 0) && (model <= 10)) {
			try {
				adminService.setModel(model);	
			}
			catch (IllegalArgumentException iae) {
				throw new RemoteException(iae.getMessage());
			}
		}
		else {
			throw new RemoteException("Invalid model type " + model + ". Use values 0 to 10 only.");
		}
	}
}
