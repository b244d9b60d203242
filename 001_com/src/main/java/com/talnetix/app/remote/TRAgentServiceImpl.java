package com.talnetix.app.remote;

import com.talnetix.app.bom.SecurityKey;
import com.talnetix.app.bom.SecurityLevelType;
import com.talnetix.base.exception.SecurityException;
import com.talnetix.base.security.SecurityMgr;
import com.talnetix.base.settings.AgentConfiguration;
import com.talnetix.base.settings.ExtensionConfiguration;
import com.talnetix.base.settings.ExtensionRecordingSettings;
import com.talnetix.base.settings.RODModeType;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.recorder.Recorder;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation class for the <code>TRAgentServiceRI</code> remote interface.
 * 
 * All requested action is passed off to the core API to be executed there.
 * 
 */
public class TRAgentServiceImpl extends UnicastRemoteObject implements
		TRAgentServiceRI {

	private static final long serialVersionUID = -658441958964038771L;

	/**
	 * The logger is named after the package, not this class, so every remote call logs under one
	 * category.
	 */
	private static Logger logger = LoggerFactory
			.getLogger("com.talnetix.app.remote");

	/**
	 * Exports this remote service on the given port.
	 */
	public TRAgentServiceImpl(int port) throws RemoteException {
		// Exports the object on the given port. A failed export surfaces as RemoteException.
		super(port);
	}

	@Override
	public boolean isAuthorizedAgent(String agentName, String pin)
			throws RemoteException {
		return EmbeddedDB.getInstance().getAgentConfiguration()
				.isValidAgent(agentName, pin);
	}

	@Override
	public LoginReturn logon(String pin, String agentName, String agentPassword,
			String extension) throws SecurityException, RemoteException {
		// All four arguments must be non-null and non-empty. They are checked in this order before
		// any login work, so only the first missing one is reported.
		if (pin == null || "".compareTo(pin) == 0) { //$NON-NLS-1$
			String error = "Request does not specify PIN"; //$NON-NLS-1$
			logger.error(error);
			throw new RemoteException(error);
		}
		if (agentName == null || "".compareTo(agentName) == 0) { //$NON-NLS-1$
			String error = "Request does not specify agent name"; //$NON-NLS-1$
			logger.error(error);
			throw new RemoteException(error);
		}
		if (agentPassword == null || "".compareTo(agentPassword) == 0) { //$NON-NLS-1$
			String error = "Request does not specify agent password"; //$NON-NLS-1$
			logger.error(error);
			throw new RemoteException(error);
		}
		if (extension == null || "".compareTo(extension) == 0) { //$NON-NLS-1$
			String error = "Request does not specify extension"; //$NON-NLS-1$
			logger.error(error);
			throw new RemoteException(error);
		}

		// now perform the login
		logger.info("Agent " + agentName + " attempting a login"); //$NON-NLS-1$ //$NON-NLS-2$

		// validate authority
		if (!isAuthorizedAgent(agentName, agentPassword)) {
			// Credentials are checked before SecurityMgr.logon, so a rejected agent never receives
			// a session key.
			String error = "Agent credentials are not accepted on this system"; //$NON-NLS-1$
			logger.error(error);
			throw new RemoteException(error);
		}

		// begin session
		SecurityKey key = SecurityMgr.getInstance().logon(pin, agentName);

		// now check if anybody is already logged in
		String prevAgent = Recorder.getInstance().getAgentName(extension);
		// The extension is held by a different agent. The key from logon is still returned, but
		// the key is not authorized and the extension is not marked. The same agent logging in
		// again goes on normally.
		if (prevAgent != null && prevAgent.compareTo(agentName) != 0) {
			logger
					.warn("Agent " + agentName + " failed to login. " + prevAgent + " already logged in."); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
			return new LoginReturn(key.toString(), false, null, true, prevAgent);
		}

		// now begin the login
		// obtain agent configuration
		ExtensionConfiguration ec = EmbeddedDB.getInstance()
				.getExtensionConfiguration();

		// TODO determine security level in a non-hardcoded way
		SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER,
				key.toString());

		// mark this extension as one that has a logged in agent
		Recorder.getInstance().loginAgent(agentName, extension);

		// send back settings every time, thus allowing settings to change
		// dynamically to whatever they are at time of login
		ExtensionRecordingSettings extSettings = ec
				.getDefaultRecordingSettings();

		// Settings specific to the extension override the defaults. A null result means the
		// extension uses the defaults.
		ExtensionRecordingSettings aes = ec
				.getExtensionRecordingSettings(extension);
		if (aes != null) {
			extSettings = aes;
		}
		logger.info("Agent " + agentName + " logged in on extension " //$NON-NLS-1$ //$NON-NLS-2$
				+ extension); 

		// The recording flag returned from a successful login is always false.
		return new LoginReturn(key.toString(), false, extSettings, false,
				agentName);
	}

	@Override
	public boolean logout(String securityKey, String agentName,
			String extension) throws SecurityException, RemoteException {
		if (agentName == null || "".compareTo(agentName) == 0) { //$NON-NLS-1$
			String error = "Request does not specify agent name"; //$NON-NLS-1$
			logger.error(error);
			throw new RemoteException(error);
		}
		if (extension == null || "".compareTo(extension) == 0) { //$NON-NLS-1$
			String error = "Request does not specify extension"; //$NON-NLS-1$
			logger.error(error);
			throw new RemoteException(error);
		}

		// now perform the logout

		logger.info("Agent " + agentName + " attempting a logout"); //$NON-NLS-1$ //$NON-NLS-2$

		// now check if agent is already logged in
		String prevAgent = Recorder.getInstance().getAgentName(extension);
		// Logout goes ahead only if this exact agent holds the extension. If nobody holds it, or
		// another agent does, the call returns false before the key is checked.
		if (prevAgent == null || prevAgent.compareTo(agentName) != 0) {
			logger
					.warn("Agent " //$NON-NLS-1$
							+ agentName
							+ " failed to logout. " + prevAgent + " logged in on extension " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							+ extension);
			return false;
		}

		// TODO determine security level in a non-hardcoded way
		SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER,
				securityKey);

		// mark this extension as one that has no logged in agent
		Recorder.getInstance().logoutAgent(agentName, extension);

		logger
				.info("Agent " + agentName + " no longer on extension " + extension); //$NON-NLS-1$ //$NON-NLS-2$

		return true;
	}

	@Override
	public void addNote(String securityKey, String extension, String note)
			throws SecurityException, RemoteException {
		// The key is authorized before the extension is validated, so a bad key fails even when
		// the extension is missing.
		SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER,
				securityKey);

		if (extension == null || "".compareTo(extension) == 0) { //$NON-NLS-1$
			String error = "Request does not specify extension"; //$NON-NLS-1$
			logger.error(error);
			throw new RemoteException(error);
		}

		logger.info("Agent adding note on extension " + extension); //$NON-NLS-1$

		// allow null or empty string as implied "clear notes"
		if (note != null && "".compareTo(note) != 0) { //$NON-NLS-1$
			// A null or empty note is still passed to setNote and clears the notes. Only the log
			// message differs.
			logger
					.info("Attaching note to recording in progress on extension " //$NON-NLS-1$
							+ extension);
			logger.info("->|" + note + "|<-"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			logger
					.info("Clearing notes for recording in progress on extension " //$NON-NLS-1$
							+ extension);
		}

		// This call authorizes the key a second time and applies the same default-or-extension
		// settings rule.
		ExtensionRecordingSettings settings = getExtensionSettings(
				securityKey, extension);

		// if the settings disallow the RoD feature, raise an exception
		if (settings.getRodMode().getType() == RODModeType.DISALLOW.getType()) {
			// Only DISALLOW blocks notes. ADD_NOTES_ONLY still allows them, unlike
			// toggleRecording.
			throw new SecurityException(
					"RoD is disallowed for this extension", //$NON-NLS-1$
					2);
		}

		// The note is stored only after the RoD mode check passes.
		Recorder.getInstance().setNote(note, extension);
	}

	@Override
	public ExtensionRecordingSettings getExtensionSettings(
			String securityKey, String extension) throws SecurityException,
			RemoteException {
		SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER,
				securityKey);
		if (extension == null || "".compareTo(extension) == 0) { //$NON-NLS-1$
			String error = "Request does not specify extension"; //$NON-NLS-1$
			logger.error(error);
			throw new RemoteException(error);
		}

		logger.info("Agent obtained settings for extension " + extension); //$NON-NLS-1$
		// obtain agent configuration
		ExtensionConfiguration ec = EmbeddedDB.getInstance()
				.getExtensionConfiguration();

		// Same rule as in logon: the defaults apply unless the extension has its own settings.
		ExtensionRecordingSettings extensionSettings = ec
				.getDefaultRecordingSettings();
		ExtensionRecordingSettings ses = ec
				.getExtensionRecordingSettings(extension);
		if (ses != null) {
			extensionSettings = ses;
		}

		return extensionSettings;
	}

	@Override
	public AgentConfiguration getAgentConfiguration(String securityKey)
			throws SecurityException, RemoteException {
		// authorize user
		SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER,
				securityKey);

		logger.info("remote user obtained agent configuration"); //$NON-NLS-1$

		return EmbeddedDB.getInstance().getAgentConfiguration();
	}

	@Override
	public void toggleRecording(String securityKey, String extension)
			throws SecurityException, RemoteException {
		SecurityMgr.getInstance().authorizeUser(SecurityLevelType.USER,
				securityKey);

		if (extension == null || "".compareTo(extension) == 0) { //$NON-NLS-1$
			String error = "Request does not specify extension"; //$NON-NLS-1$
			logger.error(error);
			throw new RemoteException(error);
		}

		logger.info("Agent toggling recording on extension " + extension); //$NON-NLS-1$

		// Both DISALLOW and ADD_NOTES_ONLY reject toggling. Any other mode flips the flag.
		ExtensionRecordingSettings settings = getExtensionSettings(securityKey, extension);

		// if the settings disallow the RoD feature, raise an exception
		if ((settings.getRodMode().getType() == RODModeType.DISALLOW.getType())
				|| (settings.getRodMode().getType() == RODModeType.ADD_NOTES_ONLY
						.getType())) {
			throw new SecurityException("RoD is disallowed for this channel", //$NON-NLS-1$
					2);
		}

		Recorder.getInstance().toggleRodFlag(extension);
	}
}
