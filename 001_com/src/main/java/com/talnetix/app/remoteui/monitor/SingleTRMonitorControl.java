package com.talnetix.app.remoteui.monitor;

import com.talnetix.app.bom.AuthorisedExtensionsSet;
import com.talnetix.app.bom.ChannelStatus;
import com.talnetix.app.bom.EncoderNames;
import com.talnetix.app.bom.Recording;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remote.connection.Connection;
import com.talnetix.app.remote.connection.ConnectionException;
import com.talnetix.app.remote.connection.ConnectionListener;
import com.talnetix.app.remote.connection.ConnectionManager;
import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.common.TalnetixControl;
import com.talnetix.app.remoteui.common.TalnetixTree;
import com.talnetix.app.remoteui.common.TalnetixTreeListener;
import com.talnetix.app.remoteui.common.CurrentUser;
import com.talnetix.app.remoteui.common.TROperationControl;
import com.talnetix.app.remoteui.common.audio.MonitorStreamPlayer;
import com.talnetix.app.remoteui.common.dlg.ProgressDialog;
import com.talnetix.app.remoteui.common.util.BaseFrame;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.app.remoteui.settings.UserProfile;
import com.talnetix.base.audio.HostMediaDeviceException;
import com.talnetix.base.audio.codec.DecoderSelector;
import com.talnetix.base.exception.MonitoringDisabledException;
import com.talnetix.base.exception.TooManySessionsException;
import com.talnetix.tech.util.StringUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * This is the controller for a panel with a tree view of the Manager in the
 * current user's trees, and a panel for the Recorder currently selected
 */
public class SingleTRMonitorControl extends TalnetixControl implements
		java.awt.event.ActionListener,
		javax.swing.event.TreeSelectionListener, SingleTRPanelListener,
		TalnetixTreeListener, ConnectionListener, SingleTRCheckerListener,
		ExtensionsTableListener {
	// GUI objects
	private TalnetixTree tree = null;

	private int monitorPort;

	private int dialupMonitorPort;

	private MonitorStreamPlayer audioReceiver = null;

	private MonitorStreamPlayer dialupAudioReceiver = null;

	private JButton stopMonitoringButton;

	private JButton addNoteButton;

	private MonitorPanel monitorPanel = null;

	private DefaultTreeModel treeModel = null;

	private SingleTRStatusChecker statusChecker = null;

	// the selected profile
	private TRProfile lastSelectedProfile;

	private ProgressDialog progressDialog;

	// the selected recorder channel - is set to -1 if not selected
	private int lastSelectedChannel;

	// the selected connection
	private Connection lastSelectedConnection;

	// a variable declared only for use in the SwingUtils.invokeLater() code
	private TRProfile aProfile;

	private boolean extensionEntrySelected = false;

	/**
	 * Constructor
	 */
	public SingleTRMonitorControl(TRLanApplicationControl control) {
		super(control);
	}

	/**
	 * Create a panel that is registered with this controller, and return the
	 * reference to that panel.
	 * 
	 * @return the panel
	 */
	public MonitorPanel createMonitorPanel() {

		// Creating the panel again first tells the recorder to stop streaming and releases the old
		// player, so only one LAN receiver ever holds the monitor port.
		if (audioReceiver != null) {
			stopMonitoring();
			audioReceiver.stop();
			audioReceiver = null;
		}

		// create the monitor panel and stop monitoring button
		monitorPanel = new MonitorPanel(getAppControl());
		// get the tree from it
		tree = monitorPanel.tree;
		tree.addTalnetixTreeListener(this);
		tree.addTROperationListener(new TROperationControl());
		tree.addTreeSelectionListener(this);
		// get the stop monitoring button
		stopMonitoringButton = monitorPanel.stopMonitoringButton;
		stopMonitoringButton.addActionListener(this);
		addNoteButton = monitorPanel.getBtnAddNotes();
		addNoteButton.addActionListener(this);
		monitorPanel.getTRMonitorPanel().addListener(this);
		monitorPanel.getActiveExtensionsPanel().addListener(this);

		UserProfile up = CurrentUser.getCurrentUser();

		// create the listeners for arriving voice data
		if (audioReceiver == null) {
			// The LAN monitor stream always arrives on the manager base port plus one. For
			// example, a base port of 5000 gives a listen port of 5001.
			monitorPort = getAppControl().getUIConfigurationSettings()
					.getManagerBasePort() + 1;
			dialupMonitorPort = up.getDialupMonitorPort();
			try {
				audioReceiver = new MonitorStreamPlayer("Monitoring",
						getLocalLANAddress(), monitorPort);
			} catch (IOException ioe) {
				// On failure the receiver stays null and only a warning is shown. startMonitoring
				// checks for null and refuses to start.
				audioReceiver = null;
				JOptionPane
						.showMessageDialog(
								null,
								Messages
										.getString("SingleTRMonitorControl.Monitoring_problem_network"), //$NON-NLS-1$
								Messages
										.getString("SingleTRMonitorControl.Monitoring_problem"), //$NON-NLS-1$
								JOptionPane.WARNING_MESSAGE);
			} catch (HostMediaDeviceException hme) {
				audioReceiver = null;
				JOptionPane
						.showMessageDialog(
								null,
								Messages
										.getString("SingleTRMonitorControl.Monitoring_problem_audio"), //$NON-NLS-1$
								Messages
										.getString("SingleTRMonitorControl.Monitoring_problem"), //$NON-NLS-1$
								JOptionPane.WARNING_MESSAGE);
			}
		}

		// create the monitor status checker and add this object as a listener
		statusChecker = new SingleTRStatusChecker();
		statusChecker.addListener(this);

		MonitorTreeModel monitorTreeModel = new MonitorTreeModel(up);
		treeModel = monitorTreeModel.getModel();
		// keep a reference
		tree.setTalnetixModel(monitorTreeModel);

		// become a connection listener for connections made and failed
		ConnectionManager.getInstance().addConnectionListener(this);

		// return the panel created
		return monitorPanel;
	}

	// disable the monitor panel - clear the note and the selection
	private void disableMonitorPanel() {
		// This resets the UI only. The selected channel and the remote stream are left to
		// stopMonitoring.
		monitorPanel.setNoteText(""); //$NON-NLS-1$
		monitorPanel.getTRMonitorPanel().setNotListening();
		monitorPanel.getActiveExtensionsPanel().clearSelection();
		// set the panel to disabled
		monitorPanel.setEnabled(false);
	}

	/**
	 * Refresh the tree view of TRs
	 */
	public void refreshTreeView() {
		// set the status checker to paused
		statusChecker.setPaused(true);
		// The panel is disabled and monitoring stopped before the model is replaced, so no stream
		// remains bound to a node that no longer exists.
		disableMonitorPanel();
		// stop any monitoring
		stopMonitoring();
		UserProfile up = CurrentUser.getCurrentUser();
		treeModel = new MonitorTreeModel(up).getModel();
		// tell the tree that the model has changed
		tree.setModel(treeModel);
	}

	/**
	 * The receiver is bound to the local address, so it must be rebuilt when that address or the
	 * base port changes.
	 */
	public void handleLocalIPAddressChanged() {
		// stop any monitoring
		stopMonitoring();

		// stop the monitor for voice data
		if (audioReceiver != null) {
			audioReceiver.stop();
			audioReceiver = null;
		}
		// default or defined port may have changed
		monitorPort = getAppControl().getUIConfigurationSettings()
				.getManagerBasePort() + 1;
		try {
			audioReceiver = new MonitorStreamPlayer("Monitoring",
					getLocalLANAddress(), monitorPort);
		} catch (IOException ioe) {
			JOptionPane
					.showMessageDialog(
							null,
							Messages
									.getString("SingleTRMonitorControl.Monitoring_problem_network"), //$NON-NLS-1$
							Messages
									.getString("SingleTRMonitorControl.Monitoring_problem"), //$NON-NLS-1$
							JOptionPane.WARNING_MESSAGE);
		} catch (HostMediaDeviceException hme) {
			JOptionPane
					.showMessageDialog(
							null,
							Messages
									.getString("SingleTRMonitorControl.Monitoring_problem_audio"), //$NON-NLS-1$
							Messages
									.getString("SingleTRMonitorControl.Monitoring_problem"), //$NON-NLS-1$
							JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * respond to button pressed in the monitor panel
	 */
	public void actionPerformed(java.awt.event.ActionEvent e) {
		if (e.getSource() == stopMonitoringButton) {
			stopMonitoring();
		} else if (e.getSource() == addNoteButton) {
			setNote(monitorPanel.getNoteText());
		}
	}

	/**
	 * This method responds to an event when the tree has changed
	 */
	public void valueChanged(javax.swing.event.TreeSelectionEvent e) {
		// get the selected node in the tree
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree
				.getLastSelectedPathComponent();

		// if the node is null, nothing is selected, so just return
		if (node == null)
			return;

		// disable the panel for monitoring etc
		disableMonitorPanel();
		// stop monitoring the current stream
		stopMonitoring();

		// check the user object of the node to see if it's a TR
		Object obj = node.getUserObject();
		if (obj instanceof TRProfile) {
			// get the selected TR profile
			lastSelectedProfile = (TRProfile) obj;
			// put up a waiting message or dialog
			if (lastSelectedProfile.isDialup())
				progressDialog = new ProgressDialog(BaseFrame.getFrame(),
						Messages
								.getString("MonitorControl.Connecting_to_TR_by_dialup_8")); //$NON-NLS-1$
			else if (lastSelectedProfile.isCascaded())
				progressDialog = new ProgressDialog(
						BaseFrame.getFrame(),
						Messages
								.getString("MonitorControl.Connecting_to_LAN_TR_via_dialup_9")); //$NON-NLS-1$
			else
				progressDialog = new ProgressDialog(
						BaseFrame.getFrame(),
						Messages
								.getString("MonitorControl.Connecting_to_TR_by_LAN_10")); //$NON-NLS-1$
			progressDialog.setModal(false);
			progressDialog.setVisible(true);
			// connect after a short delay, then hide the progress dialog
			final ProgressDialog dialog = progressDialog;
			ActionListener taskPerformer = new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					handleTreeTRSelected();
					dialog.setVisible(false);
					if (progressDialog == dialog)
						progressDialog = null;
				}
			};
			// The 100 ms one-shot Swing timer runs its action on the event dispatch thread after
			// this handler returns, so the non-modal progress dialog can appear before
			// handleTreeTRSelected blocks while connecting. The dialog is hidden and dropped once
			// that call returns.
			Timer dialTimer = new Timer(100, taskPerformer);
			dialTimer.setRepeats(false);
			dialTimer.start();

		}
		// if it's not a TR, set the selected profile to null and pause the
		// status checker
		else {
			// A non-recorder node has no status to poll.
			lastSelectedProfile = null;
			statusChecker.setPaused(true);
		}
	}

	private void handleTreeTRSelected() {
		try {
			lastSelectedConnection = ConnectionManager
					.getConnection(lastSelectedProfile);
		} catch (ConnectionException fe) {
			// On a failed connection the field is cleared before reporting, so later code does not
			// reuse a connection from a previous selection.
			fe.printStackTrace();
			lastSelectedConnection = null;
			handleConnectionException(fe, lastSelectedProfile, true);
			return;
		}
		// The panel is enabled and status polling resumes only when the connection is logged in.
		// Otherwise the panel stays disabled from valueChanged.
		if (lastSelectedConnection.isConnectionLoggedIn()) {
			// The checker is paused while its profile is swapped, then resumed, so polling
			// restarts against the newly selected recorder.
			statusChecker.setPaused(true);
			statusChecker.setTRProfile(lastSelectedProfile);
			statusChecker.setPaused(false);
			monitorPanel.setEnabled(true);
		}
	}

	public void handleInteractiveMonitorSelection(int channel,
			boolean notAuthorized, boolean notAccessible) {
		if (notAccessible)
			JOptionPane
					.showMessageDialog(
							getRootFrame(),
							Messages.getString("SingleTRMonitorControl.HighBandwidth"), //$NON-NLS-1$
							Messages
									.getString("SingleTRMonitorControl.NotAccessible"), //$NON-NLS-1$
							JOptionPane.WARNING_MESSAGE);
		if (notAuthorized)
			JOptionPane
					.showMessageDialog(
							getRootFrame(),
							Messages
									.getString("SingleTRMonitorControl.NotAuthorizedForThisExtn"), //$NON-NLS-1$
							Messages
									.getString("SingleTRMonitorControl.NotAuthorized"), //$NON-NLS-1$
							JOptionPane.WARNING_MESSAGE);
		if (notAuthorized) {
			stopMonitoring();
			return;
		}
		// Channels above zero are active, so the previous stream is stopped before switching to
		// the new channel.
		if (lastSelectedChannel > 0)
			stopMonitoring();
		this.lastSelectedChannel = channel;
		// Records whether the extensions table actually holds an entry for this channel.
		extensionEntrySelected = monitorPanel.getActiveExtensionsPanel()
				.setSelectedChannel(this.lastSelectedChannel);
		startMonitoring();
	}

	public void handleTableSelection(Recording rec) {
		// if not currently monitoring the Recorder with this channel
		if (lastSelectedChannel != rec.getChannelNumber()) {
			// stop monitoring the last channel
			if (lastSelectedChannel > 0)
				stopMonitoring();
			// validate encoding format
			if (!DecoderSelector.getInstance().hasDecoder(
					rec.getAudioEncoding())) {
				// A recording whose encoding has no local decoder is rejected before any stream is
				// requested.
				JOptionPane
						.showMessageDialog(
								null,
								StringUtils
										.printf(
												Messages
														.getString("MultiFilePlayer.InvalidMediaFormat"), EncoderNames.getEncoderName(rec.getAudioEncoding())), //$NON-NLS-1$
								Messages
										.getString("SingleTRMonitorControl.Monitoring_problem"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
				return;
			}

			// Recordings with a channel number of zero or less are never monitored.
			if (rec.getChannelNumber() > 0) {
				this.lastSelectedChannel = rec.getChannelNumber();
				this.extensionEntrySelected = true;
				startMonitoring();
			}
		}
	}

	// handle a TR operation about to disconnect or logout
	public void handlePreTRDisconnect() {
		stopMonitoring();
		TRProfile currentDialupProfile = ConnectionManager.getInstance()
				.getCurrentDialupProfile();
		// This assumes a current dialup profile exists.
		currentDialupProfile.setActive(false);
		// dissociate the current connection too
		ConnectionManager.disposeConnection(currentDialupProfile);

		// The user's stored copy of the profile is marked inactive as well as the connection
		// manager's.
		TRProfile prof = CurrentUser.getCurrentUser().getTRProfileByID(
				currentDialupProfile.getProfileID());
		prof.setActive(false);

		// also go through all cascades of this TR, and set their connections to
		// inactive
		TRProfile[] cascades = CurrentUser.getCurrentUser()
				.getCascadeTRsForDialHost(currentDialupProfile.getProfileID());
		// Recorders cascaded through this dial host lose their route too, so each is marked
		// inactive.
		for (int i = 0; i < cascades.length; i++) {
			TRProfile cas = CurrentUser.getCurrentUser().getTRProfileByID(
					cascades[i].getProfileID());
			cas.setActive(false);
		}
	}

	// handle a TR operation disconnect or logout
	public void handleTRDisconnect() {
		lastSelectedProfile = null;
		refreshTreeView();
	}

	// The handling is wrapped in SwingUtilities.invokeLater() to run on the
	// event dispatch thread
	public void handleConnectionMade(TRProfile profile) {
		// The profile is passed through a field, so the queued task reads whatever value was
		// stored last.
		aProfile = profile;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				doHandleConnectionMade(aProfile);
			}
		});
	}

	private void doHandleConnectionMade(TRProfile profile) {
		// tell the status checker to pause
		statusChecker.setPaused(true);
		// stop monitoring the Recorder
		stopMonitoring();
		// disable the monitor panel
		disableMonitorPanel();
		// Reloading the model redraws node states after the connection change.
		treeModel.reload();
	}

	// The handling is wrapped in SwingUtilities.invokeLater() to run on the
	// event dispatch thread
	public void handleConnectionFailed(TRProfile profile) {
		aProfile = profile;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				doHandleConnectionFailed(aProfile);
			}
		});
	}

	private void doHandleConnectionFailed(TRProfile profile) {
		// tell the status checker to pause
		statusChecker.setPaused(true);
		// stop monitoring the Recorder
		stopMonitoring();
		// disable the monitor panel
		disableMonitorPanel();
		// This reuses the common connection error handling, with a generic exception.
		handleConnectionException(
				new ConnectionException("Connection Failed"), profile, false); //$NON-NLS-1$
	}

	/**
	 * Channel status and recordings are each optional. A null value leaves that part of the panel
	 * unchanged.
	 */
	public void handleStatus(ChannelStatus[] channelStatus, List currentRecordings) {
		if (channelStatus != null) {
			monitorPanel.getTRMonitorPanel().updateForStatus(channelStatus,
					currentRecordings, lastSelectedProfile);
		}

		if (currentRecordings != null)
			monitorPanel.getActiveExtensionsPanel().setRecordings(
					currentRecordings, lastSelectedChannel, lastSelectedProfile);

		// With no selected channel there is nothing to recheck, so the authorisation scan below is
		// skipped.
		if (lastSelectedChannel < 0 || currentRecordings == null)
			return;

		// check for a possible security change
		AuthorisedExtensionsSet extensions = lastSelectedProfile
				.getAuthorizedExtensions();
		// If the recording on the monitored channel is no longer authorised for this profile,
		// monitoring stops. This covers rights that change while listening.
		for (int i = 0; i < currentRecordings.size(); i++) {
			Recording rec = (Recording) currentRecordings.get(i);
			if (rec.getChannelNumber() == lastSelectedChannel)
				// if we're not authorised to monitor this, stop monitoring
				if (!extensions.isAuthorized(rec))
					stopMonitoring();
		}
	}

	public void handleLeavingTab() {
		stopMonitoring();
		// Leaving the tab ends any stream and stops polling.
		statusChecker.setPaused(true);
	}

	public void handleEnteringTab() {
		// if a single TR profile is selected, and it is active
		if (lastSelectedProfile != null && lastSelectedProfile.isActive()) {
			// Polling resumes only for an active selected recorder.
			statusChecker.setPaused(false);
		}
	}

	// We have to notify the trees of this event but have no TR profile,
	// so the whole tree model is reloaded.
	public void notifyTreesOfConnectionFailure() {
		treeModel.reload();
	}

	/**
	 * Get the appropriate LAN address to send to
	 * 
	 * @return the local LAN address of this machine if it is not specified in
	 *         Options or the option if it is specified
	 */
	private InetAddress getLocalLANAddress() {
		String ipAddress = getAppControl().getUIConfigurationSettings()
				.getLocalIPAddress();
		try {
			if (ipAddress == null || ipAddress.equals("0.0.0.0")) //$NON-NLS-1$
				ipAddress = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException f) {
		}
		try {
			return InetAddress.getByName(ipAddress);
		} catch (UnknownHostException e) {
			// Returns null when the address cannot be resolved. Callers dereference the result.
			return null;
		}
	}

	/**
	 * Get the appropriate address to send to as the Recorder address for
	 * monitoring, according to the selected profile.
	 * 
	 * @return the address to send
	 */
	private String getLocalAddressToSend() throws UnknownHostException {

		// Non-LAN profiles always give the manager's dialup address as the stream destination.
		if (!lastSelectedProfile.isLan())
			return TRProfile.getMgrDialupAddress().getHostAddress();
		String addressToSend = getLocalLANAddress().getHostAddress();
		if (lastSelectedProfile.isUseMgrFirewall()) {
			String firewallAddress = lastSelectedProfile
					.getMgrFirewallIPAddress();
			if ((firewallAddress != null) && !firewallAddress.equals("0.0.0.0")) //$NON-NLS-1$
				addressToSend = firewallAddress;
		}
		return addressToSend;
	}

	/**
	 * Get the port to receive the monitor stream (LAN or dialup)
	 * 
	 * @return the port
	 */
	private int getCurrentListenPort() {
		// The port must match the destination chosen in getLocalAddressToSend: LAN profiles use
		// the LAN port, all others the dialup port.
		if (lastSelectedProfile.isLan())
			return monitorPort;
		return dialupMonitorPort;
	}

	private void startMonitoring() {
		// if no player exists, warn the user and return
		if (audioReceiver == null) {
			JOptionPane
					.showMessageDialog(
							null,
							Messages
									.getString("SingleTRMonitorControl.Monitoring_problem_network_or_audio"), //$NON-NLS-1$
							Messages
									.getString("SingleTRMonitorControl.Monitoring_problem"), //$NON-NLS-1$
							JOptionPane.WARNING_MESSAGE);
			return;
		}
		try {
			InetSocketAddress socketAddress = new InetSocketAddress(
					getLocalAddressToSend(), getCurrentListenPort());
			Connection con = ConnectionManager
					.getConnection(lastSelectedProfile);
			// This asks the recorder to stream the channel to this address and port. The local
			// player is unpaused only after that call succeeds.
			con.getMonitorService().startRemoteMonitor(con.getSecurityKey(),
					lastSelectedChannel, socketAddress);
			// unpause the player
			audioReceiver.unPause();

			// setup polling of panel
			monitorPanel.getTRMonitorPanel().setListening(lastSelectedChannel);
			monitorPanel.enableNotes(true);
			// If a dialup profile, set the audio receiver for dialup too
			if (lastSelectedProfile.isDialup()) {
				// The dialup player is created lazily on the first dialup monitor, bound to the
				// manager dialup address and the user's dialup port.
				if (dialupAudioReceiver == null) {
					try {
						dialupAudioReceiver = new MonitorStreamPlayer(
								"Monitoring", TRProfile.getMgrDialupAddress(), //$NON-NLS-1$
								dialupMonitorPort);
					} catch (IOException ioe) {
						dialupAudioReceiver = null;
						JOptionPane
								.showMessageDialog(
										null,
										Messages
												.getString("SingleTRMonitorControl.Monitoring_problem_network"), //$NON-NLS-1$
										Messages
												.getString("SingleTRMonitorControl.Monitoring_problem"), //$NON-NLS-1$
										JOptionPane.WARNING_MESSAGE);
					} catch (HostMediaDeviceException hme) {
						dialupAudioReceiver = null;
						JOptionPane
								.showMessageDialog(
										null,
										Messages
												.getString("SingleTRMonitorControl.Monitoring_problem_audio"), //$NON-NLS-1$
										Messages
												.getString("SingleTRMonitorControl.Monitoring_problem"), //$NON-NLS-1$
										JOptionPane.WARNING_MESSAGE);
					}
				}
			}
			// Any existing dialup player is unpaused, even when the current profile is LAN.
			if (dialupAudioReceiver != null)
				dialupAudioReceiver.unPause();
		} catch (ConnectionException e) {
			handleConnectionException(e, lastSelectedProfile, true);
		} catch (com.talnetix.base.exception.SecurityException e) {
			handleSecurityException(e, lastSelectedProfile, true);
		} catch (RemoteException re) {
			handleRemoteException(re, lastSelectedProfile, true);
		} catch (UnknownHostException uhe) {
			handleException(uhe, lastSelectedProfile, true);
		} catch (TooManySessionsException e) {
			handleException(e, lastSelectedProfile, true);
		} catch (MonitoringDisabledException e) {
			// Disabled monitoring is reported without dropping the connection, and then the panel
			// and channel are reset.
			handleExceptionNoDisconnect(e, lastSelectedProfile, true);
			stopMonitoring();
		}
	}

	// stop monitoring the selected channel and reset the panel
	private void stopMonitoring() {
		// kill the note
		monitorPanel.setNoteText(""); //$NON-NLS-1$
		monitorPanel.enableNotes(false);
		monitorPanel.getTRMonitorPanel().setNotListening();
		monitorPanel.getActiveExtensionsPanel().clearSelection();
		// A channel of -1 means nothing is being monitored. In that case only the panel is reset
		// and no request goes to the recorder.
		if (lastSelectedChannel < 0)
			return;
		// audioReceiver could be null even if a channel is selected
		if (lastSelectedProfile != null && audioReceiver != null) {
			// For an inactive profile no remote stop is sent. Only the channel selection is
			// cleared.
			if (!lastSelectedProfile.isActive()) {
				lastSelectedChannel = -1;
				return;
			}
			try {
				InetSocketAddress socketAddress = new InetSocketAddress(
						getLocalAddressToSend(), getCurrentListenPort());
				Connection con = ConnectionManager
						.getConnection(lastSelectedProfile);
				con.getMonitorService().stopRemoteMonitor(con.getSecurityKey(),
						lastSelectedChannel, socketAddress);
				// pause the player
				audioReceiver.pause();
				if (dialupAudioReceiver != null)
					dialupAudioReceiver.pause();
			} catch (ConnectionException e) {
				handleConnectionException(e, lastSelectedProfile, true);
			} catch (RemoteException e) {
				handleRemoteException(e, lastSelectedProfile, true);
			} catch (UnknownHostException e) {
				handleException(e, lastSelectedProfile, true);
			} catch (com.talnetix.base.exception.SecurityException e) {
				handleSecurityException(e, lastSelectedProfile, true);
			} finally {
				// The channel is reset in finally, so a failed stop request still leaves the
				// controller in the "no channel" state (-1).
				lastSelectedChannel = -1;
			}
		} else
			lastSelectedChannel = -1;

	}

	private void setNote(String text) {
		if (lastSelectedProfile == null)
			return;
		// A note needs an active channel to annotate.
		if (lastSelectedChannel == -1)
			return;

		try {
			Connection con = ConnectionManager
					.getConnection(lastSelectedProfile);
			con.getMonitorService().annotateRecording(con.getSecurityKey(),
					lastSelectedChannel, text);
			// The note is cleared only after the recorder accepts it, so a failed send keeps the
			// text.
			monitorPanel.setNoteText(""); //$NON-NLS-1$
		} catch (ConnectionException e) {
			handleConnectionException(e, lastSelectedProfile, true);
		} catch (com.talnetix.base.exception.SecurityException e) {
			handleSecurityException(e, lastSelectedProfile, true);
		} catch (RemoteException e) {
			handleRemoteException(e, lastSelectedProfile, true);
		}
	}
}
