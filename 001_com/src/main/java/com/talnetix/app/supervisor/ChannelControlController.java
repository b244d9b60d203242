package com.talnetix.app.supervisor;

import com.talnetix.app.bom.ChannelStatus;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.embeddedui.common.util.SwingWorker;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionListener;
import com.talnetix.app.remote.connection.ConnectionManager;
import com.talnetix.app.remoteui.common.CurrentUser;
import com.talnetix.app.remoteui.common.audio.MonitorStreamPlayer;
import com.talnetix.app.remoteui.common.util.XMLSettings;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.app.remoteui.settings.UIConfigurationSettings;
import com.talnetix.base.audio.HostMediaDeviceException;
import com.talnetix.base.settings.AnalogChannelSettings;
import com.talnetix.base.settings.ChannelConfiguration;
import com.talnetix.base.settings.TriggerType;
import com.talnetix.tech.timer.SafeDelay;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * The <code>ChannelControlController</code> class acts as a Controller in the
 * Supervisor application Model-View-Controller design pattern.
 * It is responsible for responding to changes in the model from View events.
 * 
 */
public class ChannelControlController implements ConnectionListener {

	private static Logger logger = Logger.getLogger("com.talnetix.app.supervisor");
	private static UIConfigurationSettings guiConfigSettings = XMLSettings.getConfigurationSettings();

	private ApplicationFrame	mainFrame;

	private ChannelConfiguration 		channelConfiguration;
	private ChannelStatus[] 			channelStatus;

	private MonitorStreamPlayer			monitorStreamPlayer;
	private int							monitorPort;
	private ChannelControlPanel			monitorChannelControlPanel;


	/**
	 * The currently active profile's channel configuration is retrieved and
	 * stored locally. If the primary managed system is unavailable,
	 * the secondary is tried.
	 */
	private void retrieveChannelState()  {
		// Both fields are cleared first so that every early return below leaves either a complete
		// primary or secondary state, or null for both, never a mix.
		channelConfiguration = null;
		channelStatus = null;

		TRProfile[] trProfiles =
			CurrentUser.getCurrentUser().getTRProfiles();

		// No profiles, do nothing      
		if (trProfiles.length==0) {
			return;
		}

		Connection c = null;

		// Index 0 is treated as the primary profile and index 1 as the secondary; any further
		// profiles are never consulted.
		if ( trProfiles.length >= 1 ) {
			if ( trProfiles[0].isActive() ) {

				// Try to get connection from Primary Profile
				try {
					c = ConnectionManager.getInstance().getConnection(trProfiles[0]);
					channelConfiguration =
						c.getConfigurationService().getChannelConfiguration(c.getSecurityKey());
					if ( logger.isDebugEnabled() )
						logger.debug("Channel configuration from " + trProfiles[0].getDescription() + ":\n"
								+ channelConfiguration.toString());

					// A null status means the connection failed while polling, so control falls
					// through to the secondary even though a configuration was already fetched.
					channelStatus = this.retriveChannelStatus(c);
					if ( channelStatus != null ) {
						if (logger.isDebugEnabled()) {
							logger.debug("Channel status from " + trProfiles[0].getDescription() + ":\n"
									+ channelStatus.toString());
						}

						// Synch with Recording Server (Secondary)
						this.synchronizeSecondary();
						return;

					}

				}
				catch(Exception e) {
					logger.warn("Bad connection to " + trProfiles[0].getDescription(), e);
				}               
			}
		}


		// Primary is unavailable or not recording so try 
		// Secondary Profile
		channelConfiguration = null;
		channelStatus = null;
		if ( trProfiles.length >= 2 ) {
			if ( trProfiles[1].isActive() ) 
				try {
					c = ConnectionManager.getInstance().getConnection(trProfiles[1]);
					channelConfiguration =
						c.getConfigurationService().getChannelConfiguration(c.getSecurityKey());
					if ( logger.isDebugEnabled() )
						logger.debug("Channel configuration from " + trProfiles[1].getDescription() + ":\n"
								+ channelConfiguration.toString());

					channelStatus = this.retriveChannelStatus(c);
					if ( channelStatus != null ) {
						return;
					}
				}
			catch(Exception e) {
				logger.warn("Bad connection to " + trProfiles[1].getDescription(), e);
			}
		}


		// default to unavailable
		channelConfiguration = null;
		channelStatus = null;

	}
	
	/**
	 * Blocks until a non-empty channel status is retrieved.
	 * Returns null if the connection fails.
	 */
	private ChannelStatus[] retriveChannelStatus(Connection c) {
		// Polls every 500 ms until the server reports at least one channel; there is no retry
		// limit, so a server that keeps returning an empty array blocks the caller indefinitely.
		ChannelStatus[] cs = null;
		try {
			do {
				SafeDelay sd = new SafeDelay("Channel Status Delay");
				sd.delayFor(500);
				cs = c.getSystemService().getChannelsStatus(c.getSecurityKey());
			} while (cs.length == 0);
		}
		catch (Exception e) {
			logger.warn("Bad connection to " + c.getProfile().getDescription(), e);
			// Any failure, including a null array from the service, ends the loop and is reported
			// as null rather than thrown.
			cs = null;	
		} 
		return cs;

	}

	/**
	 * Takes recording status from Primary TR and syncs with Secondary TR.
	 */
	private void synchronizeSecondary() {

		TRProfile[] trProfiles =
			CurrentUser.getCurrentUser().getTRProfiles();

		if ( trProfiles.length < 2 ) {
			return;
		}
		if ( !trProfiles[1].isActive() ) {
			return;
		}

		try {
			Connection c = 
				ConnectionManager.getInstance().getConnection(trProfiles[1]);
			// This is a do-while, so an empty settings list throws on get(0); the exception is
			// caught below and only logged.
			List acsList = channelConfiguration.getAnalogChannelSettings();
			int chIdx = 0;
			do {
				AnalogChannelSettings acs = 
					(AnalogChannelSettings)acsList.get(chIdx);
				// Only manually triggered channels are forced; channels with other trigger types
				// are left to the secondary's own configuration.
				if ( acs.getTrigger().getType() == TriggerType.MANUAL.getType() ) {
					// channelStatus is indexed by the same position as the settings list, so both
					// arrays must list channels in the same order.
					switch ( channelStatus[chIdx].getStatus() ) {
					case 2: // recording
						c.getManualCallControlService().startCall(
								c.getSecurityKey(),
								acs.getId());
						break;
					default:
						c.getManualCallControlService().terminateCall(
								c.getSecurityKey(),
								acs.getId());             
					}
				}
				chIdx++;
			} while(chIdx < acsList.size());
		}
		catch(Exception e) {
			logger.warn("Bad connection to " + trProfiles[1].getDescription(), e);
		}

	}


	/**
	 * Get the local LAN InetAddress from user settings or otherwise
	 * @return The local IP address
	 */
	private InetAddress getLocalLANAddress() {
		String ipAddress = guiConfigSettings.getLocalIPAddress();
		try {
			if (ipAddress == null || ipAddress.equals("0.0.0.0"))
				ipAddress = InetAddress.getLocalHost().getHostAddress();
		}
		catch(UnknownHostException e) { logger.warn("No local IP address: " + e); }
		try {
			return InetAddress.getByName(ipAddress);
		}
		catch (UnknownHostException e) {
			logger.warn("No local IP address: " + e);
			return null;
		}
	}

	/**
	 * Initilaize the monitor stream player.
	 */
	private void initialiseMonitorStreamPlayer() {
		try {            
			// The stream port is one above the manager base port, e.g. a base port of 5000 gives a
			// monitor port of 5001.
			monitorPort = guiConfigSettings.getManagerBasePort() + 1; // Manager Port + 1 = Stream Base Port (Manager Port = Conn Port)
			monitorStreamPlayer = new MonitorStreamPlayer("Supervisor Monitoring Player", getLocalLANAddress(), monitorPort);
		}
		catch (IOException ioe) {
			// A null player is the marker toggleMonitoring checks before doing anything, so it
			// must stay null on failure.
			monitorStreamPlayer = null;
			JOptionPane.showMessageDialog(null, Messages.getString("SingleTRMonitorControl.Monitoring_problem"), 
					Messages.getString("SingleTRMonitorControl.Monitoring_problem_network"), JOptionPane.WARNING_MESSAGE);            
		}
		catch (HostMediaDeviceException hme) {
			monitorStreamPlayer = null;
			JOptionPane.showMessageDialog(null, Messages.getString("SingleTRMonitorControl.Monitoring_problem"), 
					Messages.getString("SingleTRMonitorControl.Monitoring_problem_audio"), JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Constructor for creating a new ChannelControlController.
	 */
	public ChannelControlController(ApplicationFrame mainFrame) {
		super();

		this.mainFrame = mainFrame;
		channelConfiguration = null;
		channelStatus = null;
		monitorPort = 0;
		monitorStreamPlayer = null;
		monitorChannelControlPanel = null;
		// The listener is registered before the first retrieval, so connection callbacks may
		// arrive while the constructor is still running.
		ConnectionManager.getInstance().addConnectionListener(this);
		initialiseMonitorStreamPlayer();

		this.retrieveChannelState();
	}

	protected void finalize() throws Throwable {
		if (monitorChannelControlPanel != null) {
			// Toggling the monitored panel stops its remote stream, because that panel's channel
			// is the one currently monitored.
			this.toggleMonitoring(monitorChannelControlPanel);
		}
		if (monitorStreamPlayer != null) {
			monitorStreamPlayer.stop();
		}
	}


	/*****************************************************
	 * Accessor Methods
	 *****************************************************/
	public ChannelConfiguration getChannelConfiguration() {
		return channelConfiguration;
	}
	
	public ChannelStatus[] getChannelStatus() {
		return channelStatus;
	}

	/*****************************************************
	 * Callback Methods invoked by the Model
	 *****************************************************/

	/**
	 * Called by the Model to re-initialise the View when there
	 * is a change of TR profiles
	 */
	public void userProfileChanged() {

		// Get Configuration from user's active TR profile(s)
		this.retrieveChannelState();
		mainFrame.getChannelControlTabs().initilaize();
	}

	/**
	 * Called by the Model to tell the View that the user
	 * has selected a new local LAN IP address.
	 */
	public void localIPAddressChanged() {
		if (monitorChannelControlPanel != null)
			this.toggleMonitoring(monitorChannelControlPanel); // Remote clients will stop receiving audio anyway
		if (monitorStreamPlayer != null)
			monitorStreamPlayer.stop();
		this.initialiseMonitorStreamPlayer();
	}



	/*****************************************************
	 * Callback Methods invoked by the View
	 *****************************************************/

	/**
	 * Called by the View to tell the Model to toggle
	 * recording on/off for a given channel.
	 * @param ccp The channel control panel.
	 */
	public void toggleRecording(ChannelControlPanel ccp) {
		logger.debug("Toggle recording for channel " +
				ccp.getChannelId());

		if (ccp == monitorChannelControlPanel) {
			// Monitoring is switched off before the recording state changes, so a channel never
			// stays monitored after its recording stops.
			this.toggleMonitoring(ccp); // Turn monitor off when recording is changed
		}

		TRProfile[] trProfiles =
			CurrentUser.getCurrentUser().getTRProfiles();

		Connection cP = null;
		Connection cS = null;

		if ( trProfiles.length >= 1 ) {
			if ( trProfiles[0].isActive() ) 
				try {
					cP = ConnectionManager.getInstance().getConnection(trProfiles[0]);
				}
			catch(Exception e) {
				logger.warn("Bad connection to " + trProfiles[0].getDescription(), e);
				cP = null;
			}
		}
		if ( trProfiles.length >= 2 ) {
			if ( trProfiles[1].isActive() ) 
				try {
					cS = ConnectionManager.getInstance().getConnection(trProfiles[1]);
				}
			catch(Exception e) {
				logger.warn("Bad connection to " + trProfiles[1].getDescription(), e);
				cS = null;
			}
		}

		// The panel is toggled if either server accepted the call; a failure on one server alone
		// does not block the toggle.
		boolean toggleControl = false; // Record control only toggled if a connection made
		try {
			if (cP != null) {           
				// The call sent is chosen from the panel's current state, not from server status,
				// so the panel must reflect the actual state.
				if (!ccp.isRecordingOn()) {
					cP.getManualCallControlService().startCall(
							cP.getSecurityKey(),
							ccp.getChannelId());
				}
				else {
					cP.getManualCallControlService().terminateCall(
							cP.getSecurityKey(),
							ccp.getChannelId());
				}
				toggleControl = true;
			}
		}
		catch(Exception e) {
			logger.warn("Bad connection to " + trProfiles[0].getDescription(), e);
		}

		try {
			if (cS != null) {           
				if (!ccp.isRecordingOn()) {
					cS.getManualCallControlService().startCall(
							cS.getSecurityKey(),
							ccp.getChannelId());
				}
				else {
					cS.getManualCallControlService().terminateCall(
							cS.getSecurityKey(),
							ccp.getChannelId());
				}       	
				toggleControl = true;
			}
		}
		catch(Exception e) {
			logger.warn("Bad connection to " + trProfiles[1].getDescription(), e);
		}
				
		if (toggleControl) ccp.toggleRecordControl();

	}

	/**
	 * Called by the View to tell the Model to toggle
	 * monitoring on/off for a given channel.
	 * @param ccp The channel control panel.
	 */
	public void toggleMonitoring(ChannelControlPanel ccp) {
		logger.debug("Toggle monitoring for channel " +
				ccp.getChannelId());

		// Without a player there is nowhere to receive audio, so neither servers nor panels are
		// changed.
		if (monitorStreamPlayer == null) {
			JOptionPane.showMessageDialog(null, Messages.getString("SingleTRMonitorControl.Monitoring_problem"), 
					Messages.getString("SingleTRMonitorControl.Monitoring_problem_network_or_audio"), JOptionPane.WARNING_MESSAGE);
			return;
		}


		TRProfile[] trProfiles =
			CurrentUser.getCurrentUser().getTRProfiles();

		Connection cP = null;
		Connection cS = null;

		if ( trProfiles.length >= 1 ) {
			if ( trProfiles[0].isActive() ) 
				try {
					cP = ConnectionManager.getInstance().getConnection(trProfiles[0]);
				}
			catch(Exception e) {
				logger.warn("Bad connection to " + trProfiles[0].getDescription(), e);
				cP = null;
			}
		}
		if ( trProfiles.length >= 2 ) {
			if ( trProfiles[1].isActive() ) 
				try {
					cS = ConnectionManager.getInstance().getConnection(trProfiles[1]);
				}
			catch(Exception e) {
				logger.warn("Bad connection to " + trProfiles[1].getDescription(), e);
				cS = null;
			}
		}

		// Turn off monitoring first
		if (monitorChannelControlPanel != null) {
			// getLocalLANAddress can return null, in which case this throws outside any catch
			// block.
			InetSocketAddress socketAddress = new InetSocketAddress(this.getLocalLANAddress().getHostAddress(), monitorPort);

			// Monotoring can be for this or another channel
			try {
				if (cP != null) {           
					cP.getMonitorService().stopRemoteMonitor(
							cP.getSecurityKey(),
							monitorChannelControlPanel.getChannelId(),
							socketAddress);
				}
			}
			catch(Exception e) {
				logger.warn("Bad connection to " + trProfiles[0].getDescription(), e);
			}

			try {
				if (cS != null) {           
					cS.getMonitorService().stopRemoteMonitor(
							cS.getSecurityKey(),
							monitorChannelControlPanel.getChannelId(),
							socketAddress);
				}
			}
			catch(Exception e) {
				logger.warn("Bad connection to " + trProfiles[1].getDescription(), e);
			}

			monitorChannelControlPanel.toggleMonitorControl();
			monitorStreamPlayer.pause();

			// If this is the one we were monitoring return
			if (ccp.getChannelId() == monitorChannelControlPanel.getChannelId()) {
				monitorChannelControlPanel = null;
				return;
			}

			monitorChannelControlPanel = null;
		}

		boolean toggleControl = false;
		try {
			InetSocketAddress socketAddress = new InetSocketAddress(this.getLocalLANAddress().getHostAddress(), monitorPort);

			if (cP != null) {      
				// Only monitor a recording channel
				ChannelStatus[] cs = this.retriveChannelStatus(cP); // re-syncd
				// Channel ids are offset by the analog start channel, e.g. start channel 1 and
				// channel id 3 give array index 2.
				int cId = ccp.getChannelId() - channelConfiguration.getAnalogStartChannel();
				// Status 2 is the same value synchronizeSecondary treats as recording, so only a
				// recording channel is monitored.
				if ( cs[cId].getStatus() == 2 )
				{
					cP.getMonitorService().startRemoteMonitor(
							cP.getSecurityKey(),
							ccp.getChannelId(),
							socketAddress);
					toggleControl = true;
				}
			}
			// The secondary is tried only when the primary did not start a monitor, so audio is
			// never streamed from both servers.
			if ( (cS != null) && (toggleControl == false) ) { 
				// Only monitor a recording channel
				ChannelStatus[] cs = this.retriveChannelStatus(cS); // re-syncd
				int cId = ccp.getChannelId() - channelConfiguration.getAnalogStartChannel();
				if ( cs[cId].getStatus() == 2 )
				{
					cS.getMonitorService().startRemoteMonitor(
							cS.getSecurityKey(),
							ccp.getChannelId(),
							socketAddress);
					toggleControl = true;
				}
			}
		}
		catch(Exception e) {
			// Failures from either server end up here and are logged against the primary
			// description.
			logger.warn("Bad connection to " + trProfiles[0].getDescription(), e);
		}

		if (toggleControl) {
			ccp.toggleMonitorControl();
			monitorChannelControlPanel = ccp;

			// Start player audio stream
			monitorStreamPlayer.unPause();
		}

	}

	/**
	 * Called by the View to tell the Model to add a note
	 * to the current recording on a given channel.
	 * @param ccp The channel control panel.
	 */
	public void addNote(ChannelControlPanel ccp) {
		logger.debug("Add note channel " + ccp.getChannelId());

		TRProfile[] trProfiles =
			CurrentUser.getCurrentUser().getTRProfiles();

		Connection cP = null;
		Connection cS = null;

		if ( trProfiles.length >= 1 ) {
			if ( trProfiles[0].isActive() ) 
				try {
					cP = ConnectionManager.getInstance().getConnection(trProfiles[0]);
				}
			catch(Exception e) {
				logger.warn("Bad connection to " + trProfiles[0].getDescription(), e);
				cP = null;
			}
		}
		if ( trProfiles.length >= 2 ) {
			if ( trProfiles[1].isActive() ) 
				try {
					cS = ConnectionManager.getInstance().getConnection(trProfiles[1]);
				}
			catch(Exception e) {
				logger.warn("Bad connection to " + trProfiles[1].getDescription(), e);
				cS = null;
			}
		}

		// The same note text goes to both servers; the confirmation appears if at least one
		// accepted it.
		String note = mainFrame.getNotesArea().getText();
		boolean showConfirmDlg = false;
		try {	
			if (cP != null) {
				cP.getMonitorService().annotateRecording(
					cP.getSecurityKey(), 
					ccp.getChannelId(),
					note);
				showConfirmDlg = true;
			}
		}
		catch(Exception e) {
			logger.warn("Bad connection to " + trProfiles[0].getDescription(), e);
		}

		try {	
			if (cS != null) {
				cS.getMonitorService().annotateRecording(
					cS.getSecurityKey(), 
					ccp.getChannelId(),
					note);
				showConfirmDlg = true;
			}
		}
		catch(Exception e) {
			logger.warn("Bad connection to " + trProfiles[1].getDescription(), e);
		}

		if (showConfirmDlg) 
		    JOptionPane.showMessageDialog(
				mainFrame,
				Messages.getString("SupervisorAddNote.Message"),
				Messages.getString("SupervisorAddNote.Title"),
				JOptionPane.INFORMATION_MESSAGE);

	}

	/**
	 * Handle a new connection to the controller
	 */
	public void handleConnectionMade(TRProfile profile) {
		logger.debug("ChannelControlController: Connection made for " + profile.getDescription());

		TRProfile[] trProfiles =
			CurrentUser.getCurrentUser().getTRProfiles();

		boolean anyActive = false;

		if ( trProfiles.length >= 1 ) {
			if ( trProfiles[0].isActive() ) 
				anyActive = true;
		}

		if ( trProfiles.length >= 2 ) {
			if ( trProfiles[1].isActive() ) 
				anyActive = true;
		}

		// If this is the first valid TR profile connection then get Config
		if ( anyActive && channelConfiguration==null) {
			// Retrieval can block while polling, so it runs on a worker rather than on the thread
			// that delivered the callback.
			SwingWorker worker = new SwingWorker(null) {
				public Object construct() {
					synchronized (ChannelControlController.this) {
						if (channelConfiguration != null) {
							return null;
						}
						ChannelControlController.this.retrieveChannelState();
					}
					mainFrame.getChannelControlTabs().initilaize();
					return null;
				}
			};
			worker.start();
		}
	}

	/**
	 * Handle a connection failed
	 */
	public void handleConnectionFailed(TRProfile profile) {
		logger.debug("ChannelControlController: Connection failed for " + profile.getDescription());

		// Any connection failure stops monitoring, even when the failed profile was not the one
		// being monitored.
		if (monitorChannelControlPanel != null ) {
			this.toggleMonitoring(monitorChannelControlPanel);
		}

		TRProfile[] trProfiles =
			CurrentUser.getCurrentUser().getTRProfiles();

		boolean anyActive = false;
		if ( trProfiles.length >= 1 ) {
			if ( trProfiles[0].isActive() ) 
				anyActive = true;
		}

		if ( trProfiles.length >= 2 ) {
			if ( trProfiles[1].isActive() ) 
				anyActive = true;
		}

		// If there are no more valid TR profile connections then reset config
		if (!anyActive) { 
			SwingWorker worker = new SwingWorker(null) {
				public Object construct() {
					if (monitorStreamPlayer != null) {
						monitorStreamPlayer.pause();
						// The player is only paused here, so it can be resumed when a connection
						// returns.
						monitorChannelControlPanel = null;
					}
					// Clearing the configuration lets the next handleConnectionMade reload it;
					// channelStatus is left as it was.
					channelConfiguration = null;
					mainFrame.getChannelControlTabs().initilaize();
					return null;
				}
			};
			worker.start();
		}

	}
}
