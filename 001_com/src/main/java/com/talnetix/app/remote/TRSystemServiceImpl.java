/*
 * System-level remote service over RMI: connection check, logon, status and identity queries, UTC
 * time, shutdown and restart, log retrieval and SMDR parser removal. logon issues a SecurityKey
 * from a PIN and user name, and ping needs no key. Every other call authorizes a key string
 * through SecurityMgr, at USER level for reads and ADMIN level for shutdown, restart and parser
 * removal. Shutdown and restart are refused while archiving, housekeeping, a database rebuild or a
 * disc erase is reported in the status. Otherwise they hand RecorderApp.shutdown to a delayed
 * thread so the remote reply returns first.
 */
package com.talnetix.app.remote;

import com.talnetix.app.RecorderApp;
import com.talnetix.app.bom.ChannelStatus;
import com.talnetix.app.bom.SecurityKey;
import com.talnetix.app.bom.SecurityLevelType;
import com.talnetix.app.bom.SystemStatus;
import com.talnetix.base.exception.SecurityException;
import com.talnetix.base.security.SecurityMgr;
import com.talnetix.base.settings.GeneralSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.cti.CDRStringProcessor;
import com.talnetix.dom.recorder.Recorder;
import com.talnetix.dom.status.RecorderStatusMgr;
import com.talnetix.tech.util.FileMgr;

import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TRSystemServiceImpl extends UnicastRemoteObject implements TRSystemServiceRI {

	private static final long serialVersionUID = 7191534684788683057L;

	private static Logger logger = LoggerFactory.getLogger("com.talnetix.app.remote");
		
	public TRSystemServiceImpl(int port) throws RemoteException {
		super(port);
	}
	
	/**
	 *  Null method to check connection 
	 **/
	public void ping() throws RemoteException {
	}

	/**
	 * SecurityMgr does the credential check and throws on failure; the granted security level is
	 * logged along with the user name.
	 */
	public SecurityKey logon(String pin, String userName) throws SecurityException, RemoteException {
		SecurityKey key = SecurityMgr.getInstance().logon(pin, userName);
		logger.info("Remote user " + userName + " logged in as " + key.getSecurityLevel());
		return (key);
	}

	public SystemStatus getSystemStatus(String securityKey) throws SecurityException, RemoteException {
		SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
		// Disk space is refreshed only on the server version, so there the returned status carries
		// current disk figures.
		if (RecorderStatusMgr.isServerVersion())
			RecorderStatusMgr.refreshDiskSpace();
		return RecorderStatusMgr.getStatus();
	}

	public ChannelStatus[] getChannelsStatus(String securityKey) throws SecurityException, RemoteException {
		SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
		return Recorder.getInstance().getChannelsStatus();
	}

	public int getRecorderID(String securityKey) throws SecurityException, RemoteException {
		SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
		GeneralSettings gs = EmbeddedDB.getInstance().getGeneralSettings();
		return (gs.getRecorderID());
	}

	public String getTimeZoneID(String securityKey) throws SecurityException, RemoteException {
		SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
		// Reports the JVM's default time zone ID, not the zone used by getTime().
		TimeZone tz = TimeZone.getDefault();
		return (tz.getID());
	}

	public String getTime(String securityKey) throws SecurityException, RemoteException {
		SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
		TimeZone utc = TimeZone.getTimeZone ("UTC");
		// Time is always formatted in UTC, so the string ends with the zone name and offset,
		// "UTC+0000", whatever the server's own zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss zZ");
		sdf.setTimeZone(utc);
		Date localTime = new Date ();
		return (sdf.format(localTime));
	}

	/**
	 * The busy checks run in a fixed order: archiving (auto or manual), housekeeping, database
	 * rebuild, disc erase. Only the first match becomes the message, which the client receives in
	 * a RemoteException.
	 */
	public void shutdown(String securityKey) throws SecurityException, RemoteException {
		String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN, securityKey);
		logger.info("*** System shutdown attempt by user " + user);
		if (RecorderStatusMgr.isServerVersion())
			RecorderStatusMgr.refreshDiskSpace();
		SystemStatus ss = RecorderStatusMgr.getStatus();
		String msg = null;
		if (ss.isAutoArchiving() || ss.isManualArchiving()) { // archiving
			msg = "Archiving in progress - try again later";
		}
		else if (ss.isHouseKeeping()) { // housekeeping
			msg = "Housekeeping in progress - try again later";
		}
		else if (ss.isDatabaseRebuilding()) { // DB rebuilding
			msg = "DB rebuild in progress - try again later";
		}
		else if (ss.isErasingDVD()) { // Erasing disc
			msg = "Disc erase in progress - try again later";
		}
		if (msg != null) {
			logger.error("*** System shutdown request rejected: " + msg);
			throw new RemoteException(msg);
		}
		else {
			logger.info("*** System shutdown remotely by " + user);
			// The one-second pause lets this call return before shutdown(false) runs; restart()
			// uses the same pattern with shutdown(true).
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
				    recorderApp.shutdown(false);
				}
			});
			thread.start();		
		}
	}

	/**
	 * Applies the same busy-state checks and rejection messages as shutdown(), differing only in
	 * the flag passed to RecorderApp.shutdown.
	 */
	public void restart(String securityKey) throws SecurityException, RemoteException {
		String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN, securityKey);
		logger.info("*** System restart attempt by user " + user);
		if (RecorderStatusMgr.isServerVersion())
			RecorderStatusMgr.refreshDiskSpace();
		SystemStatus ss = RecorderStatusMgr.getStatus();
		String msg = null;
		if (ss.isAutoArchiving() || ss.isManualArchiving()) { // archiving
			msg = "Archiving in progress - try again later";
		}
		else if (ss.isHouseKeeping()) { // housekeeping
			msg = "Housekeeping in progress - try again later";
		}
		else if (ss.isDatabaseRebuilding()) { // DB rebuilding
			msg = "DB rebuild in progress - try again later";
		}
		else if (ss.isErasingDVD()) { // Erasing disc
			msg = "Disc erase in progress - try again later";
		}
		if (msg != null) {
			logger.error("*** System restart request rejected: " + msg);
			throw new RemoteException(msg);
		}
		else {
			logger.info("*** System restarted remotely by " + user);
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
				    recorderApp.shutdown(true);
				}
			});
			thread.start();		
		}
	}

	/**
	 * Returns up to logEntryCnt of the last lines from the temp file "systemLogJ". The pattern
	 * ".*" matches every line, so no line is filtered out. An IOException from reading the file
	 * reaches the caller.
	 */
	@SuppressWarnings("rawtypes")
	public Vector getJLogEntries(String securityKey, int logEntryCnt) throws IOException, SecurityException, RemoteException {
		String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
		logger.info("Remote user " + user +
		" obtained system J log");
		Pattern p = Pattern.compile(".*");
		return FileMgr.readLastLines(FileMgr.getFullTempPath("systemLogJ"), logEntryCnt, p);
	}

	@SuppressWarnings("rawtypes")
	public Vector getCLogEntries(String securityKey, int logEntryCnt) throws IOException, SecurityException, RemoteException {
		String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER, securityKey);
		logger.info("Remote user " + user +
		" obtained system C log");
		Pattern p = Pattern.compile(".*");
		return FileMgr.readLastLines(FileMgr.getFullTempPath("systemLogC"), logEntryCnt, p);
	}

	/**
	 * Needs ADMIN level; the parser is removed by name in the shared CDRStringProcessor, so the
	 * change affects every later parse call.
	 */
	public void removeSmdrParser(String securityKey, String parserName) throws SecurityException, RemoteException {
		String user = SecurityMgr.getInstance().authorizeUser(SecurityLevelType.ADMIN, securityKey);
		logger.info("Remote user " + user +
		" removed SMDR parser: " + parserName);
		CDRStringProcessor.getInstance().removeParser(parserName);
	}
}
