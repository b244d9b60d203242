/*
 * Remote access, at USER level, to the SMDR strings held by the CDRStringProcessor singleton. A
 * caller can fetch all collected strings, only the last one, or have any string parsed into an
 * Smdr object. Each call authorizes the key, logs the user, then returns the processor's result
 * directly.
 */
package com.talnetix.app.remote;

import com.talnetix.app.bom.SecurityLevelType;
import com.talnetix.app.bom.Smdr;
import com.talnetix.base.exception.SecurityException;
import com.talnetix.base.security.SecurityMgr;
import com.talnetix.dom.cti.CDRStringProcessor;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TRSmdrServiceImpl extends UnicastRemoteObject implements
		TRSmdrServiceRI {

	private static final long serialVersionUID = -737718283745866849L;

	private static Logger logger = LoggerFactory.getLogger("com.talnetix.app.remote");


	public TRSmdrServiceImpl(int port) throws RemoteException {
		super(port);
	}
	

	public String[] getCollected(String securityKey) throws SecurityException, RemoteException {
		String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
		logger.info("Remote user " + user + " obtained collected SMDRs");
		
		return CDRStringProcessor.getInstance().getCollectedStrings();
	}

	public String getLastCollected(String securityKey) throws SecurityException, RemoteException {
		String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
		logger.info("Remote user " + user + " obtained last collected SMDRs");
		
		return CDRStringProcessor.getInstance().getLastCollectedString();
	}

	public Smdr parse(String securityKey, String smdr) throws SecurityException, RemoteException {
		String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
		logger.info("Remote user " + user + " parsing SMDR:");
		// The arrow markers frame the raw string in the log, so leading or trailing spaces and
		// empty input stay visible.
		logger.info("->|" + smdr + "|<-");
		
		// Parsing is done entirely by the processor; whatever it returns or throws reaches the
		// caller as is.
		return CDRStringProcessor.getInstance().parseCDRString(smdr);
	}
}
