package com.talnetix.app.remoteui.playback;

import com.talnetix.app.bom.EncoderNames;
import com.talnetix.app.bom.Recording;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remote.connection.ConnectionException;
import com.talnetix.app.remote.connection.ConnectionListener;
import com.talnetix.app.remote.connection.ConnectionManager;
import com.talnetix.app.remoteui.TRLanApplicationControl;
import com.talnetix.app.remoteui.common.TalnetixControl;
import com.talnetix.app.remoteui.common.TalnetixTree;
import com.talnetix.app.remoteui.common.CurrentUser;
import com.talnetix.app.remoteui.common.PlayControlToolbar;
import com.talnetix.app.remoteui.common.TableSorter;
import com.talnetix.app.remoteui.common.audio.RemotePlayer;
import com.talnetix.app.remoteui.common.util.BaseFrame;
import com.talnetix.app.remoteui.search.CallListModel;
import com.talnetix.app.remoteui.search.SearchController;
import com.talnetix.app.remoteui.search.SearchState;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.app.remoteui.settings.UserProfile;
import com.talnetix.base.audio.HostAudioOutputDevice;
import com.talnetix.base.audio.MultiFilePlayer;
import com.talnetix.base.audio.PlaybackTimeListener;
import com.talnetix.base.audio.codec.DecoderSelector;
import com.talnetix.base.exception.TooManySessionsException;
import com.talnetix.dom.player.CallPlayTimeDisplay;
import com.talnetix.tech.util.StringUtils;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.regex.Matcher;

import javax.sound.sampled.LineUnavailableException;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class will provide playing functionality for CD-ROMs, Voice Web Servers
 * and individual TransReceiver PCs
 */
public class PlaybackControl extends TalnetixControl implements
	PlaybackTimeListener, ActionListener, ChangeListener,
	ConnectionListener {

    // The tree view
    private PlaybackTreeView treeView;

    // the search button
    private JButton btnSearch;

    // clock display
    private JButton btnClock;

    // The Channel and date trees
    private TalnetixTree channelTree;
    private TalnetixTree dateTree;
    private JTabbedPane treeTabs;

    // The List of calls
    CallListView callListView;
    private CallListModel callListModel;

    // The call list controller
    private CallListControl callListControl;

    // The playback toolbar
    public PlayControlToolbar playControlToolbar;

    // the current tr profile
    private TRProfile currentTRProfile;

    // the current mediafile player
    private MultiFilePlayer trcPlayer;

    // The slider for progress control
    private JSlider playSlider;
    private int lastPlayPosition;

    // formats the play time of the current call
    private CallPlayTimeDisplay callPlayTimeDisplay;

    private static PlaybackControl sInstance;

    public static final int MAX_ROWS = 500;

    private RemotePlayer rpCurrentPlayer;
    private RemotePlayer dialupPlayer;
    
    private long playbackStartTimeMs;

    /**
     * Creates a new PlaybackControl object.
     */
    public PlaybackControl(TRLanApplicationControl control) {
	super(control);
	sInstance = this;

	// make sure codecs are loaded
	DecoderSelector.getInstance();

	try {
	    rpCurrentPlayer = new RemotePlayer(control.getUIConfigurationSettings().getManagerBasePort(),
		      getLocalAdddress(), getLocalAdddress(), false);
	    rpCurrentPlayer.addPlaybackTimeListener(this);
	} catch (Exception e) {
	    e.printStackTrace();
	}

	ConnectionManager.getInstance().addConnectionListener(this);
    }

    public static PlaybackControl getInstance() {
	return sInstance;
    }

    /**
         * Creates the playback panel which will be asked for by our container
         * 
         * @return the playback panel used in our container
         */
    public PlaybackPanel createPlaybackPanel() {
	lastPlayPosition = 0;
	treeView = new PlaybackTreeView(getAppControl());
	playControlToolbar = new PlayControlToolbar(this);
	playSlider = playControlToolbar.getSldProgress();
	playSlider.addChangeListener(this);
	playSlider.setValue(0);

	// clock
	btnClock = playControlToolbar.getBtnClock();
	btnClock.setText("00:00:00");

	callListModel = new CallListModel(new ArrayList());
	callListView = new CallListView(getAppControl(), callListModel,
		playControlToolbar);

	PlaybackPanel playbackPanel = new PlaybackPanel(getAppControl(),
		treeView, callListView);

	callListControl = new CallListControl(this, playbackPanel);

	// get trees and tabs
	treeTabs = treeView.getTreeTabs();
	treeTabs.addChangeListener(this);
	dateTree = treeView.getDateTree();
	channelTree = treeView.getChannelTree();

	// get buttons
	btnSearch = callListView.getBtnSearch();

	SearchController.getInstance().setTable(callListView.getTable(),
		callListModel);

	SearchController.getInstance().setMoreButton(
		playControlToolbar.getBtnMore());

	// connect trees to tree controller
	PlaybackTreeController.getInstance().setTrees(dateTree, channelTree);

	playControlToolbar.getBtnMore().addActionListener(this);
	btnSearch.addActionListener(this);

	return playbackPanel;
    }

    public void handleLeavingTab() {
	doStop();
	PlaybackTreeController.getInstance().detachShares();
    }

    public void handleEnteringTab() {
	// refresh local resources before trying to access them
	PlaybackTreeController.getInstance().localResourcesUpdated();
    }

    public void notifyTreesOfConnectionFailure() {

    }

    public void currentPlaybackTime(long milliSecs) {

	// Player times are absolute; subtracting the start time captured when the session opened gives
	// the offset into the current call, which both the clock and the slider use.
	int relTime = (int) (milliSecs - playbackStartTimeMs);


	if (callPlayTimeDisplay == null) {
	    return;
	}

	// display the play time
	btnClock.setText(callPlayTimeDisplay.getPlayTime(relTime));

	// While the user drags the slider its value is left alone, so progress updates cannot fight
	// the drag; lastPlayPosition is only advanced when the slider is not being moved.
	if (!playSlider.getValueIsAdjusting()) {

	    lastPlayPosition = relTime;

	    playSlider.setValue(relTime);

	}

    }

    /**
         * called when end of file is reached on playback
         */
    public void handleEndOfFile() {

	// re-enable table sorter
	disableTableSorter(false);

	doStop();
    }

    public void actionPerformed(ActionEvent e) {

	if (e.getSource() == btnSearch) {
	    
	    doStop();
	    
	} else if (e.getActionCommand().equals("MORE")) {
	    
	    doStop();
	    
	} else if (e.getActionCommand().equals("START")) {
	    
	    doPlay();
	    
	} else if (e.getActionCommand().equals("STOP")) {
	    
	    doStop();
	    
	} else if (e.getActionCommand().equals("PAUSE")) {
	    
	    doPause();
	}

    }

    public void stateChanged(final ChangeEvent e) {

	// check which control we received the event on
	if (e.getSource() == treeTabs) {

	    // set wait cursor on the base frame
	    BaseFrame.getFrame().setCursor(
		    Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

	    // stop any playback that is going on
	    doStop();
	    PlaybackTreeController.getInstance().localResourcesUpdated();

	    // set default cursor on the base frame
	    BaseFrame.getFrame().setCursor(
		    Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	    return;
	}

	JSlider source = (JSlider) e.getSource();

	// Only drag updates are handled here: the clock follows the thumb so the user sees the target
	// time. Released or programmatic slider changes fall through and do nothing.
	if (source.getValueIsAdjusting()) {

	    if (callPlayTimeDisplay != null) {
		// display the play time
		btnClock.setText(callPlayTimeDisplay.getPlayTime(source
			.getValue()));
	    }

	    return;
	}

    }

    private TRProfile aProfile;

    public void handleConnectionMade(TRProfile profile) {
	aProfile = profile;
	// Connection events can arrive off the Swing thread, so the table and tree work is posted to
	// the event thread. The profile goes through the aProfile field, so if two events are queued
	// before either runs, both runnables see the later profile.
	SwingUtilities.invokeLater(new Runnable() {
	    public void run() {
		doHandleConnectionMade(aProfile);
	    }
	});
    }

    private void doHandleConnectionMade(TRProfile profile) {

	doStop();

	// clear the tables
	SearchController.getInstance().clearTable();

	// clear the search results (since search results may contain calls from
	// an unconnected tr)
	SearchController.getInstance().clearSearchResults();

	// update the tree
	PlaybackTreeController.getInstance().connectionStatusChanged();
    }

    public void handleConnectionFailed(TRProfile profile) {
	aProfile = profile;
	// Same hand-off to the event thread as handleConnectionMade, sharing the aProfile field.
	SwingUtilities.invokeLater(new Runnable() {
	    public void run() {
		doHandleConnectionFailed(aProfile);
	    }
	});
    }

    private void doHandleConnectionFailed(TRProfile profile) {

	doStop();

	// clear the tables
	SearchController.getInstance().clearTable();

	// clear the search results (since search results may contain calls from
	// an unconnected tr)
	SearchController.getInstance().clearSearchResults();

	// update trees
	PlaybackTreeController.getInstance().connectionStatusChanged();
    }

    /**
         * called to start playing a call from a call list
         */
    public void doPlay() {

	// ignore if no record is selected
	Recording rec = SearchState.getInstance().getSelectedRecording();
	if (rec == null) {
	    return;
	}

	String fileName = rec.getFileName();
	String fName = fileName;

	// CD ROM PLAYBACK ////////////////////////////////////////////////////
	if (SearchState.getInstance().getSearchDevice() == SearchState.SD_CD) {

	    try {
		// if a CD playback is already playing do nothing
		if (trcPlayer != null && trcPlayer.isPlaying()) {
		    return;
		}

		// don't open if paused
		if (trcPlayer == null || !trcPlayer.isPaused()) {
		    // create the play time display
		    callPlayTimeDisplay = new CallPlayTimeDisplay(rec);
		    // map the recording path onto the CD drive
		    fName = rec.getFileName().replaceFirst("/var/calls",
			    Matcher.quoteReplacement(CurrentUser.getCurrentUser().findCDDrive()));
		    trcPlayer = new MultiFilePlayer(new HostAudioOutputDevice());
		    trcPlayer.open(new String[] { fName });
		    trcPlayer.addPlaybackTimeListener(this);
		    playbackStartTimeMs = trcPlayer.getOverallStartTime();
		    // The slider range is the file length in milliseconds, matching the relative times
		    // passed to currentPlaybackTime.
		    playSlider.setMaximum((int) trcPlayer.getLengthMs());

		    // disable table sorter
		    disableTableSorter(true);

		    trcPlayer.play();
		} else {
		    trcPlayer.play();
		}
	    } catch (FileNotFoundException fnfe) {
		JOptionPane.showMessageDialog(
			null,
			StringUtils
				.printf(
					Messages
						.getString("PlaybackControl.Cannot_find_file_%s_5"),
					new Object[] { fName }),
			Messages.getString("PlaybackControl.Error_16"),
			JOptionPane.ERROR_MESSAGE);
	    } catch (IOException ioe) {
		JOptionPane.showMessageDialog(
			null,
			ioe.getMessage(),
			Messages.getString("PlaybackControl.Error_16"),
			JOptionPane.ERROR_MESSAGE);
	    }
	}
	// WEB SVR PLAYBACK ////////////////////////////////////////////////////
	else if (SearchState.getInstance().getSearchDevice() == SearchState.SD_USB) {

	    try {
		// if a playback is already playing do nothing
		if (trcPlayer != null && trcPlayer.isPlaying()) {
		    return;
		}

		// don't open if paused
		if (trcPlayer == null || !trcPlayer.isPaused()) {
		    // create the play time display
		    callPlayTimeDisplay = new CallPlayTimeDisplay(rec);

		    // Recordings are looked up next to the database file. For example, with a database at
		    // D:\calls\db.dat and a record at /var/calls/2/a.trc, the path becomes
		    // D:\calls\2\a.trc.
		    String dirName = SearchState.getInstance()
			    .getDbFileName();

		    // strip off the filename
		    dirName = dirName.substring(0, dirName
			    .lastIndexOf(File.separatorChar));

		    fileName = fileName.replaceFirst("/var/calls", "");

		    // replace all forward slashes with OS path separator
		    // characters
		    fileName = fileName.replace('/', File.separatorChar);

		    fName = dirName + fileName;

		    trcPlayer = new MultiFilePlayer(new HostAudioOutputDevice());
		    trcPlayer.open(new String[] { fName });
		    trcPlayer.addPlaybackTimeListener(this);
		    playbackStartTimeMs = trcPlayer.getOverallStartTime();
		    playSlider.setMaximum((int) trcPlayer.getLengthMs());

		    // disable table sorter while playing
		    disableTableSorter(true);

		    trcPlayer.play();
		} else {
		    trcPlayer.play();
		}
	    } catch (FileNotFoundException fnfe) {
		JOptionPane.showMessageDialog(
			null,
			StringUtils
				.printf(
					Messages
						.getString("PlaybackControl.Cannot_find_file_%s_5"),
					new Object[] { fName }),
			Messages.getString("PlaybackControl.Error_16"),
			JOptionPane.ERROR_MESSAGE);
	    } catch (IOException ioe) {
		JOptionPane.showMessageDialog(
			null,
			ioe.getMessage(),
			Messages.getString("PlaybackControl.Error_16"),
			JOptionPane.ERROR_MESSAGE);
	    }
	}
	// HDD PLAYBACK ////////////////////////////////////////////////////
	else if (SearchState.getInstance().getSearchDevice() == SearchState.SD_LOCAL_FOLDER) {

	    try {
		// if a playback is already playing do nothing
		if (trcPlayer != null && trcPlayer.isPlaying()) {
		    return;
		}

		// don't open if paused
		if (trcPlayer == null || !trcPlayer.isPaused()) {
		    // create the play time display
		    callPlayTimeDisplay = new CallPlayTimeDisplay(rec);

		    // Hard disk recordings are opened by their stored path with no remapping. The
		    // not-found message shows fileName, which here is the same value.
		    fName = rec.getFileName();

		    trcPlayer = new MultiFilePlayer(new HostAudioOutputDevice());
		    trcPlayer.open(new String[] { fName });
		    trcPlayer.addPlaybackTimeListener(this);
		    playbackStartTimeMs = trcPlayer.getOverallStartTime();
		    playSlider.setMaximum((int) trcPlayer.getLengthMs());

		    // disable table sorter
		    disableTableSorter(true);

		    trcPlayer.play();
		} else {
		    trcPlayer.play();
		}
	    } catch (FileNotFoundException fnfe) {
		JOptionPane.showMessageDialog(
			null,
			StringUtils
				.printf(
					Messages
						.getString("PlaybackControl.Cannot_find_file_%s_9"),
					new Object[] { fileName }),
			Messages.getString("PlaybackControl.Error_16"),
			JOptionPane.ERROR_MESSAGE);
	    } catch (IOException ioe) {
		JOptionPane.showMessageDialog(
			null,
			ioe.getMessage(),
			Messages.getString("PlaybackControl.Error_16"),
			JOptionPane.ERROR_MESSAGE);
	    }
	}
	
	
	// MEDIA SERVER PLAYBACK ////////////////////////////////////////////////////
	else if (SearchState.getInstance().getSearchDevice() == SearchState.SD_NETWORK_SHARE_ARCHIVE) {

	    try {
		// if a playback is already playing do nothing
		if (trcPlayer != null && trcPlayer.isPlaying()) {
		    return;
		}

		// don't open if paused
		if (trcPlayer == null || !trcPlayer.isPaused()) {
		    // create the play time display
		    callPlayTimeDisplay = new CallPlayTimeDisplay(rec);

		    String dirName = SearchState.getInstance()
			    .getDbFileName();

		    // strip off the filename
		    dirName = dirName.substring(0, dirName
			    .lastIndexOf(File.separatorChar));

		    fileName = fileName.replaceFirst("/var/calls", "");

		    // replace all forward slashes with OS path separator
		    // characters
		    fileName = fileName.replace('/', File.separatorChar);

		    fName = dirName + fileName;

		    trcPlayer = new MultiFilePlayer(new HostAudioOutputDevice());
		    trcPlayer.open(new String[] { fName });
		    trcPlayer.addPlaybackTimeListener(this);
		    playbackStartTimeMs = trcPlayer.getOverallStartTime();
		    playSlider.setMaximum((int) trcPlayer.getLengthMs());

		    // disable table sorter while playing
		    disableTableSorter(true);

		    trcPlayer.play();
		} else {
		    trcPlayer.play();
		}
	    } catch (FileNotFoundException fnfe) {
		JOptionPane.showMessageDialog(
			null,
			StringUtils
				.printf(
					Messages
						.getString("PlaybackControl.Cannot_find_file_%s_5"),
					new Object[] { fName }),
			Messages.getString("PlaybackControl.Error_16"),
			JOptionPane.ERROR_MESSAGE);
	    } catch (IOException ioe) {
		JOptionPane.showMessageDialog(
			null,
			ioe.getMessage(),
			Messages.getString("PlaybackControl.Error_16"),
			JOptionPane.ERROR_MESSAGE);
	    }
	}

	// TR PLAYBACK ////////////////////////////////////////////////////////
	else if (SearchState.getInstance().getSearchDevice() == SearchState.SD_TR) {

	    // get the selected tr
	    TRProfile profile = PlaybackTreeController.getInstance()
		    .getCurrentTree().getSelectedTR();
	    // The profile is stored before the null check, so doPause and doStop act on the most
	    // recently selected recorder even when it is empty.
	    currentTRProfile = profile;

	    // Ignore empty tr nodes
	    if (profile == null) {
		return;
	    }

	    // Each check below warns and returns before any session is opened, so a refused call
	    // leaves the current playback untouched.
	    if (!profile.getAuthorizedExtensions().isAuthorized(rec)) {
		JOptionPane
			.showMessageDialog(
				null,
				Messages
					.getString("PlaybackControl.NotAuthorized"),
				Messages
					.getString("PlaybackControl.Warning_20"),
				JOptionPane.WARNING_MESSAGE);
		return;
	    }

	    // High-bandwidth encodings are only played over a LAN connection.
	    if (!profile.isLan()
		    && EncoderNames.isHighBandwidthEncoderValue(rec
			    .getAudioEncoding())) {
		JOptionPane
			.showMessageDialog(
				null,
				Messages
					.getString("PlaybackControl.NotAccessible"),
				Messages
					.getString("PlaybackControl.Warning_20"),
				JOptionPane.WARNING_MESSAGE);
		return;
	    }

	    // check if the record can be handled by the available codecs
	    if (!DecoderSelector.getInstance().hasDecoder(
				rec.getAudioEncoding())) {
		JOptionPane
			.showMessageDialog(
				null,
				StringUtils
					.printf(
						Messages
							.getString("MultiFilePlayer.InvalidMediaFormat"),
						EncoderNames
								.getEncoderName(rec
									.getAudioEncoding())),
				Messages
					.getString("PlaybackControl.Error_16"),
				JOptionPane.ERROR_MESSAGE);
		return;
	    }

	    try {

		// create the play time display
		callPlayTimeDisplay = new CallPlayTimeDisplay(rec);

		String trcFile;

		// Records whose name has no .trc part are requested under a fixed recorder file name
		// instead of their own.
		if (rec.getFileName().toLowerCase().indexOf(".trc") < 0) {

		    trcFile = "00000730.TRC";

		} else {

		    trcFile = rec.getFileName();

		}

		if (profile.isDialup() || profile.isCascaded()) {

		    // if a tr playback is already playing do nothing
		    if (dialupPlayer != null && dialupPlayer.isPlaying()) {
			return;
		    }
		    
		    // get the current user
		    UserProfile up = getAppControl().getState().getCurrentUser();

		    // make sure we have no old sessions open
		    if (dialupPlayer != null) {
			dialupPlayer.finishedWithPlayer();
		    }

		    dialupPlayer = new RemotePlayer(up.getDialupPlaybackPort(),
		    		InetAddress.getByName("10.0.1.204" ),
			    InetAddress.getByName("10.0.1.204" ),
			    true);
		    dialupPlayer.addPlaybackTimeListener(this);
		    dialupPlayer.openSession(profile, new String[] { trcFile });
		    // The slider position is an offset in milliseconds, so adding the session start time
		    // turns it into the absolute time the player expects.
		    playbackStartTimeMs = dialupPlayer.getStartTime();
		    
		    dialupPlayer.play( playSlider.getValue() + playbackStartTimeMs);

		} else {

		    // if a tr playback is already playing do nothing
		    if (rpCurrentPlayer.isPlaying()) {
			return;
		    }

		    // A paused LAN session resumes at the slider position without reopening, so a drag
		    // made while paused becomes the resume point.
		    if (rpCurrentPlayer.isPaused()) {

			rpCurrentPlayer.play(playbackStartTimeMs + playSlider.getValue());
			return;

		    } else {
		    // The recorder is given the address it should send audio to, which may be the manager
		    // firewall address instead of the local one.
		    rpCurrentPlayer.openSession(profile,
			    new String[] { trcFile }, getLocalAddressToSend(
				    profile).getHostAddress());

		    playbackStartTimeMs = rpCurrentPlayer.getStartTime();
		   
		    // disable table sorter
		    disableTableSorter(true);

		    rpCurrentPlayer.play(playbackStartTimeMs + playSlider.getValue());
		    }

		}

		// For recorder playback the slider range comes from the recording's call length, not from
		// a player.
		playSlider.setMaximum((int) rec.getCallLength());

	    }

	    catch (RemoteException re) {

		handleRemoteException(re, profile, true);
		
		
	    } catch (UnknownHostException uhe) {

		handleException(uhe, profile, true);
		

	    } catch (IOException ioe) {

		handleException(ioe, profile, true);
		

	    } catch (TooManySessionsException tme) {

		// Session limits and an unavailable audio line are reported without dropping the
		// connection. The other failures pass true to the handlers.
		handleExceptionNoDisconnect(tme, profile, StringUtils.printf(
			Messages.getString("PlaybackManager.Already_have_%d_sessions_1"),
			new Object[] { new Integer(tme.getMaxSessions()) }));
		

	    } catch (com.talnetix.base.exception.SecurityException se) {

		handleSecurityException(se, profile, true);

	    } catch (ConnectionException ce) {

		handleConnectionException(ce, profile, true);

	    }

	    catch(LineUnavailableException lu)
	    {															
		handleExceptionNoDisconnect(lu,profile,true);
		
	    }
	}
    }

    public void doPause() {
	switch (SearchState.getInstance().getSearchDevice()) {

	case SearchState.SD_TR:
		try {
		    // This relies on a prior doPlay for device 2; with no TR selected since,
		    // currentTRProfile is null.
		    if (currentTRProfile.isDialup() || currentTRProfile.isCascaded()) {
			dialupPlayer.pause();
		    } else {
			rpCurrentPlayer.pause();
		    }
		} catch (java.rmi.RemoteException re) {
		    handleRemoteException(re, currentTRProfile, true);
		}
	    
		break;

	case SearchState.SD_CD:
	case SearchState.SD_LOCAL_FOLDER:
	case SearchState.SD_NETWORK_SHARE_ARCHIVE:
	case SearchState.SD_USB:
	if (trcPlayer != null) {
	    trcPlayer.pause();
	}
	    break;
	}
    }

    public void doStop() {

	// re-enable table sorter
	disableTableSorter(false);

	if (trcPlayer != null) {
	    trcPlayer.stop();
	    trcPlayer.close();
	    trcPlayer = null;
	}
	try {
	    if (dialupPlayer != null && currentTRProfile != null
		    && (currentTRProfile.isDialup() || currentTRProfile.isCascaded())) {
		dialupPlayer.stop();
		dialupPlayer.closeSession();
	    }

	    // The LAN session is also stopped for cascaded profiles, since only dial-up profiles are
	    // excluded.
	    if (rpCurrentPlayer != null && currentTRProfile != null && !currentTRProfile.isDialup()) {
		rpCurrentPlayer.stop();
		rpCurrentPlayer.closeSession();
	    }
	} catch (java.rmi.RemoteException e) {
	    // ignore but must catch
	}

	playSlider.setValue(0);
	// This resets the clock with dots, while createPlaybackPanel starts it with colons.
	btnClock.setText("00.00.00");
	lastPlayPosition = 0;
    }

    private InetAddress getLocalAddressToSend(TRProfile profile) {

	InetAddress addressToSend = getLocalAdddress();

	// If we are behind a firewall, we override the local TCP/IP address
	// with the firewall address
	if (profile.isUseMgrFirewall()) {

	    String firewallAddress = profile.getMgrFirewallIPAddress();

	    if (firewallAddress != null && !firewallAddress.equals("0.0.0.0")) { //$NON-NLS-1$
		try {
		    addressToSend = InetAddress.getByName(firewallAddress);
		} catch (UnknownHostException uhe) {
		    addressToSend = getLocalAdddress();
		}
	    }
	}

	return addressToSend;
    }

    private InetAddress getLocalAdddress() {
	String ipAddress = getAppControl().getUIConfigurationSettings()
		.getLocalIPAddress();

	try {
	    if (ipAddress == null || ipAddress.equals("0.0.0.0")) { //$NON-NLS-1$
		ipAddress = InetAddress.getLocalHost().getHostAddress();
	    }
	} catch (UnknownHostException e) {
	    // ignore
	}

	try {
	    return InetAddress.getByName(ipAddress);
	} catch (UnknownHostException uhe) {
	    return null;
	}
    }

    private void disableTableSorter(boolean disable) {
	TableSorter tableSorter = SearchController.getInstance()
		.getTableSorter();
	// The sorter may not exist yet, for example before any search table is set up, so this quietly
	// does nothing then.
	if (tableSorter != null) {
	    tableSorter.setDisableClicks(disable);
	}
    }

    public void trProfileUpdated(TRProfile profile) {
	callListView.trProfileUpdated(profile);
    }

    public void handleLocalIPAddressChanged() {
	doStop();
	// The LAN player is bound to the local address, so after an address change it is released and
	// rebuilt, and the time listener is registered again.
	rpCurrentPlayer.finishedWithPlayer();
	rpCurrentPlayer = new RemotePlayer(getAppControl().getUIConfigurationSettings()
	    		.getManagerBasePort(), 
	    		getLocalAdddress(), 
	    		getLocalAdddress(), 
	    		false);
	
	rpCurrentPlayer.addPlaybackTimeListener(this);
    }
    
    
    public void doStopDisconnectDialup() {
		// Stop and close errors are only logged, so the dial-up player is always released and the
		// field cleared.
		if (dialupPlayer != null) {

		try {
		    dialupPlayer.stop();
		    dialupPlayer.closeSession();
		} catch (java.rmi.RemoteException e) {
		    e.printStackTrace();
	}
			catch (RuntimeException rte)
			{
			    rte.printStackTrace();
			    System.out.println("doStop caused a RuntimeException ");
			}

		 dialupPlayer.finishedWithPlayer();
		 dialupPlayer = null;
	    }
	playSlider.setValue(0);
	btnClock.setText("00.00.00");

	// update the tr profile for disconnection
	// look up the root of the tree
	TRProfile currentDialupProfile = ConnectionManager.getInstance().getCurrentDialupProfile();
	// set it disconnected
	currentDialupProfile.setActive(false);
	// look up profile
	TRProfile prof = CurrentUser.getCurrentUser().getTRProfileByID(currentDialupProfile.getProfileID());
	prof.setActive(false);

	// get any cascade trs from this profile
	TRProfile cascades[] = CurrentUser.getCurrentUser().getCascadeTRsForDialHost(
		currentDialupProfile.getProfileID());
	// mark them disconnected
	for (int i = 0; i < cascades.length; i++) {
	    TRProfile cas = CurrentUser.getCurrentUser().getTRProfileByID(cascades[i].getProfileID());
	    // set inactive
	    cas.setActive(false);
	}

	notifyTreesOfConnectionFailure();
    }
    
    
}
