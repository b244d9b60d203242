package com.talnetix.app.remoteui;

import com.dorlatro.i18n.LanguageBundle;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remote.connection.ConnectionManager;
import com.talnetix.app.remote.connection.DialupMgr;
import com.talnetix.app.remoteui.common.CurrentUser;
import com.talnetix.app.remoteui.common.dlg.AdvancedSettingsDlg;
import com.talnetix.app.remoteui.common.dlg.ConfigUserDlg;
import com.talnetix.app.remoteui.common.dlg.ConfigureUsersDlg;
import com.talnetix.app.remoteui.common.dlg.ConnectToTRsDlg;
import com.talnetix.app.remoteui.common.dlg.LoginDlg;
import com.talnetix.app.remoteui.common.dlg.ProgressDialog;
import com.talnetix.app.remoteui.common.util.BaseFrame;
import com.talnetix.app.remoteui.common.util.XMLSettings;
import com.talnetix.app.remoteui.configure.ConfigureControl;
import com.talnetix.app.remoteui.log.LogControl;
import com.talnetix.app.remoteui.monitor.SingleTRMonitorControl;
import com.talnetix.app.remoteui.playback.LocalFolderDatabase;
import com.talnetix.app.remoteui.playback.PlaybackControl;
import com.talnetix.app.remoteui.playback.PlaybackTreeController;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.app.remoteui.settings.UIConfigurationSettings;
import com.talnetix.app.remoteui.settings.UIDisplaySettings;
import com.talnetix.app.remoteui.settings.UserProfile;
import com.talnetix.tech.util.SetupEnv;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 * Defines the main application controller. This handles menu items from the
 * menu and delegates the processing to the 4 function controllers.
 */

public class TRLanApplicationControl implements ChangeListener
{
	/**
	 * Settings are shared statically by every instance and loaded once, when the class is first
	 * used. configUsers() can replace them through setUIConfigurationSettings().
	 */
	private static UIConfigurationSettings guiConfigSettings = XMLSettings.getConfigurationSettings();
	private static UIDisplaySettings guiDisplaySettings = XMLSettings.getDisplaySettings();

	private TRLanApplicationState state;
	private TRLanFrame frame;
	private TRLanApplicationPanel view;
	private SingleTRMonitorControl monitorControl;
	private PlaybackControl playbackControl;
	private ConfigureControl configureControl;
	private LogControl logControl;
	private JTabbedPane tabs;
	private int currentTabIndex=0;
	private ProgressDialog shuttingDownDlg;
	
	/**
	 * Default constructor
	 */
	public TRLanApplicationControl(TRLanFrame frame)
	{
		this.frame = frame;
		BaseFrame.setFrame(frame);
			
		// Picks the local address used for monitoring and playback. A configured address is kept
		// only if it is one of this host's own addresses; otherwise the first resolved address is
		// used.
		InetAddress[] allMyIps = null;
		try {
			allMyIps = InetAddress.getAllByName(InetAddress.getLocalHost().getCanonicalHostName());
			if( allMyIps != null && allMyIps.length > 0 ) {
				String configIpAddress = guiConfigSettings.getLocalIPAddress();
				if( configIpAddress != null && configIpAddress.equals("0.0.0.0") == false ) {
					boolean isMatch = false;
	
					int i=0;
					for(;i<allMyIps.length; i++) 
					{
						if( configIpAddress.compareTo( allMyIps[i].getHostAddress() ) == 0 )
						{
							isMatch = true;
							break;
						}
					}
					
					if( isMatch == false ) {
						// The configured address is not on this host, for example after moving to
						// another machine, so it is replaced by the first local address.
						guiConfigSettings.setLocalIPAddress(allMyIps[0].getHostAddress());
					}
				} 
				else 
				{
					guiConfigSettings.setLocalIPAddress(allMyIps[0].getHostAddress());
				}
				
				logger.info("Using IP address: "+guiConfigSettings.getLocalIPAddress()+" for monitoring and playing");				
			} 
			else 
			{
				logger.error("System has no IP addresses!? - monitoring and playing will not work");
				// Null marks that no local address could be found, for whatever code reads the
				// setting later.
				guiConfigSettings.setLocalIPAddress(null);
			}				
		} catch (UnknownHostException e) {
			logger.error("Unable to determine local IP addresses - monitoring and playing will not work",e);
			guiConfigSettings.setLocalIPAddress(null);
		}

		// Built only after the address is settled, because the state takes these settings and
		// registers them with CurrentUser. loginUser() below depends on that.
		state = new TRLanApplicationState(guiConfigSettings);		

		// Login blocks the constructor. The first-time dialog exits the process on cancel, so a
		// built instance always has a current user set.
		loginUser();
	}

	/**
	 * Completes initialisation of the the Application. Instantiates the controllers.
	 * This must be run BEFORE the view is created by the getApplicationPanel method,
	 * which uses the controllers to create its panels.
	 */
	public void initialiseControl()
	{
		// Create the controllers for each area. Their panels get
		// added and accessed by the Main panel

		playbackControl = new PlaybackControl(this);
		// All four controllers must exist before getApplicationPanel() runs, because the panel
		// asks each of them for its panel.
		monitorControl = new SingleTRMonitorControl(this);
		configureControl = new ConfigureControl(this);
		logControl = new LogControl(this);

		DialupMgr.getInstance().getModemDevices();
		// Runs after login, because it reads the user that CurrentUser holds.
		connectToTRs();
	}

	/**
	 * Gets the root application panel
	 * @return TRLanApplicationPanel
	 */
	public TRLanApplicationPanel getApplicationPanel()
	{
		// Add the GUI view

		view = new TRLanApplicationPanel(this, state.getCurrentUser());
		tabs = view.getTabs();
		// Registered here, so tab changes and notifyTabOfLeaving() only work once
		// getApplicationPanel() has set tabs.
		tabs.addChangeListener(this);
		
		return view;
	}

	/**
	* Calls the login dialog until valid credentials are entered
	*/
	public void loginUser()
	{
		// With no saved configuration, the first user is created here instead of logging in.
		// Cancelling that dialog ends the application.
		if(guiConfigSettings.isFirstTimeLoading())
		{
			// Set initial language

			String language = SetupEnv.getInstance().getProperty("install_language", LanguageBundle.ENGLISH);
			LanguageBundle.getInstance().setLanguage(language);

			// Create the first user

			ConfigUserDlg dlg = new ConfigUserDlg(getRootFrame());
			dlg.show(); // Blocks

			if (dlg.okPressed())
			{
				state.setCurrentUser(dlg.getUserProfile());
			}
			else
			{
				// Exits, because no user exists to continue with.
				System.exit(0);
			}
		}
		else
		{
			if(state.getCurrentUser() != null)
			{
				LanguageBundle.getInstance().setLanguage(state.getCurrentUser().getLanguage());
			}

			// Login

			LoginDlg dlg = new LoginDlg(getRootFrame(), state.getLastUser());
			dlg.show(); // Blocks

			String name = dlg.getUserName();
			String password = dlg.getPassword();

			// Shows the dialog again until approveUser() accepts the name and password. Each retry
			// shows a failure message and clears the password.
			while (approveUser(name, password) == false)
			{
				dlg.setMessage(Messages.getString("TRLanApplicationControl.Login_failed,_please_try_again"));
				dlg.clearPassword();
				dlg.setVisible(true); // Blocks
				name = dlg.getUserName();
				password = dlg.getPassword();
			}

			logger.info("User logged in : " + dlg.getUserName());

			// The profile is looked up by the approved name, not taken from the dialog.
			state.setCurrentUser(guiConfigSettings.getUserProfile(name));
		}
	}

	/**
	* Prompts the user to connect to one or more tape recorders
	*/
	private void connectToTRs()
	{
		TRProfile[] profiles = CurrentUser.getCurrentUser().getTRProfiles();
		ConnectToTRsDlg dlg;
		// The connect dialog appears only when the user has at least one recorder profile.
		if(profiles.length != 0)
		{
			dlg = new ConnectToTRsDlg(getRootFrame());
			dlg.setVisible(true); // Blocks
		}
	}

	/**
	 * Processes the Logoff request
	 */
	public void logoff()
	{
		int n = JOptionPane.showConfirmDialog(frame, 
					LanguageBundle.getInstance().getText("TRLanApplicationControl.terminate"), 
					Messages.getString("TRLanApplicationControl.Login_9"), JOptionPane.YES_NO_OPTION);
		if(n == JOptionPane.YES_OPTION) {
			shuttingDownDlg = new ProgressDialog( BaseFrame.getFrame(), 
			Messages.getString("TRLanApplicationControl.Shutting_Down") );
			// Non-modal, so setVisible() returns at once and the timer below can run while the
			// dialog stays on screen.
			shuttingDownDlg.setModal(false);
			shuttingDownDlg.setVisible(true);

			// Create a timer to shut us down. This is done so that the 
			// progress dialog can be made visible.
			ActionListener taskPerformer = new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					notifyTabOfLeaving();

					// Clean up connections
					TRProfile profiles[] = CurrentUser.getCurrentUser().getTRProfiles();
					for( int i = 0; i< profiles.length;i++)
					{
						ConnectionManager.disposeConnection( profiles[i]);
					}

					logger.info("Log off, save GUI configuration settings."+guiConfigSettings.toString());
					XMLSettings.saveConfigurationSettings(guiConfigSettings);
					System.exit(0);
				}
			};
			
			// A single 100 ms delay lets the progress dialog paint before shutdown runs on the
			// event thread. The steps then run in order: leave the tab, dispose each profile's
			// connection, save settings, exit.
			Timer shutdownTimer = new Timer(100, taskPerformer);
			shutdownTimer.setRepeats(false);
			shutdownTimer.start(); 			
       }
	}

	/**
	 * Displays the Update Advanced Settings dialog for changing of Playback Settings
	 */
	public void updateAdvanced()
	{
		AdvancedSettingsDlg dlg = new AdvancedSettingsDlg(BaseFrame.getFrame(), guiConfigSettings);
		dlg.setVisible(true); // Blocks

		// Monitor and playback are told about the local address only when the dialog was
		// confirmed.
		if (dlg.isOK())
		{
			// Notify anyone who needs this feature
			getPlaybackControl().handleLocalIPAddressChanged();
			getMonitorControl().handleLocalIPAddressChanged();
		}
	}

	/**
	 * Displays the Update user Preferences dialog for the Current User
	 */
	public void configUserPreferences()
	{
		UserProfile prof = state.getCurrentUser();

		// The admin flag comes from the profile being edited.
		ConfigUserDlg dlg = new ConfigUserDlg(getRootFrame(), prof, prof.isAdminUser());
		dlg.show();

		// OK pressed?

		if (dlg.okPressed())
		{
			updateUserPreferences(dlg.getUserProfile());
		}
	}

	/**
	 * Displays the Update users' Preferences dialog
	 */
	public void configUsers()
	{
		ConfigureUsersDlg dlg = new ConfigureUsersDlg(getRootFrame(), state);
		// Copies the language before the dialog runs, because the dialog may change the current
		// profile in place.
		String oldLanguage = new String(state.getCurrentUser().getLanguage());
		dlg.show(); // blocks
		// OK pressed?
		if (dlg.isOK()) {
			setUIConfigurationSettings(dlg.getUIConfigurationSettings());
		}
		// Checked whether or not OK was pressed. Views refresh when the current user's settings
		// changed.
		if (dlg.isCurrentUserSettingsChanged()) {
			UserProfile currentUser = state.getCurrentUser();
			// Language changed on current user?
			if (!currentUser.getLanguage().equals(oldLanguage)) {
				updateLanguage(currentUser.getLanguage());
			}
			monitorControl.refreshTreeView();
			PlaybackTreeController.getInstance().userPrefsChanged();
			logControl.refreshTreeView();
			configureControl.refreshTreeView();
		}
	}

	/**
	 * Processes changes to user prefs from the Configure User Preferences dlg. Also when a user changes.
	 * Updates the client component based on security and sets this up as the current user for all subsequent operations.
	 * 
	 * @param newPrefs Update user preferences object
	 */
	public void updateUserPreferences(UserProfile newPrefs)
	{
		// If language changed, update menu labels & panels

		UserProfile oldPrefs = state.getCurrentUser();

		// Compares against the profile still current, so the language switch and panel rebuild
		// happen before the new profile is installed.
		if (!oldPrefs.getLanguage().equals(newPrefs.getLanguage()))
		{
			updateLanguage(newPrefs.getLanguage());
		}

		// Stores the profile in the settings, adding it if its user name is new, and sets the
		// language again.
		state.setCurrentUser(newPrefs);

		//  Switch to the local folder database for this user

		LocalFolderDatabase.getInstance().changeUser();

		//  Refresh the views for the new preferences

		monitorControl.refreshTreeView();
		// Playback is stopped before the playback tree reloads for the new preferences.
		PlaybackControl.getInstance().doStop();
		PlaybackTreeController.getInstance().userPrefsChanged();
		logControl.refreshTreeView();
		configureControl.refreshTreeView();
	}

	/**
	 * Updates the system language
	 * 
	 * @param language New language
	 */
	public void updateLanguage(String language)
	{
		// The tab being left must be notified before the panels are rebuilt.
		notifyTabOfLeaving();

		LanguageBundle.getInstance().setLanguage(language);
		state.getCurrentUser().setLanguage(language); // Update the profile also
		frame.initialisePanels();
		// The rebuilt panels start on the first tab, so the remembered index is reset to match.
		currentTabIndex = TRLanApplicationPanel.FIRST_PANEL;
	}

	public void setView(TRLanApplicationPanel aPanel)
	{
		view = aPanel;
	}

	public boolean approveUser(String username, String password)
	{
		return guiConfigSettings.approveUser(username, password);
	}

	public TRLanApplicationState getState()
	{
		return state;
	}

	public JFrame getRootFrame()
	{
		return frame;
	}

	public UIConfigurationSettings getUIConfigurationSettings()
	{
		return guiConfigSettings;
	}

	public void setUIConfigurationSettings(UIConfigurationSettings aSettings)
	{
		guiConfigSettings = aSettings;
	}

	public SingleTRMonitorControl getMonitorControl()
	{
		return monitorControl;
	}
	
	public PlaybackControl getPlaybackControl()
	{
		return playbackControl;
	}

	public ConfigureControl getConfigureControl()
	{
		return configureControl;
	}

	public LogControl getLogControl()
	{
		return logControl;
	}
	
	/**
	 * Tabs are added only for the rights the user has, so a tab index is mapped to the panel
	 * constant through the panel the tab shows; -1 when there is no such tab.
	 */
	private int getPanelType(int tabIndex)
	{
		if (tabIndex < 0 || tabIndex >= tabs.getTabCount())
			return -1;
		Component panel = tabs.getComponentAt(tabIndex);
		if (panel == view.getMonitorPanel())
			return TRLanApplicationPanel.MONITOR_PANEL;
		if (panel == view.getPlaybackPanel())
			return TRLanApplicationPanel.PLAYBACK_PANEL;
		if (panel == view.getConfigurePanel())
			return TRLanApplicationPanel.CONFIGURE_PANEL;
		return TRLanApplicationPanel.LOG_PANEL;
	}

	private void notifyTabOfLeaving()
	{
		switch (getPanelType(currentTabIndex)) 
		{
			case TRLanApplicationPanel.MONITOR_PANEL:
			getMonitorControl().handleLeavingTab();
			break;
		case TRLanApplicationPanel.PLAYBACK_PANEL:
			getPlaybackControl().handleLeavingTab();
			break;
		case TRLanApplicationPanel.CONFIGURE_PANEL:
			getConfigureControl().handleLeavingTab();
			break;
		case TRLanApplicationPanel.LOG_PANEL:	
			getLogControl().handleLeavingTab();
			break;
		};

		// Remembers the selected tab, so the next change knows which tab is being left.
		currentTabIndex = tabs.getSelectedIndex();
	}
	
	private void notifyTabOfEntering()
	{
		switch (getPanelType(tabs.getSelectedIndex())) 
		{
			case TRLanApplicationPanel.MONITOR_PANEL:
			getMonitorControl().handleEnteringTab();
			break;
		case TRLanApplicationPanel.PLAYBACK_PANEL:
			getPlaybackControl().handleEnteringTab();
			break;
		case TRLanApplicationPanel.CONFIGURE_PANEL:
			getConfigureControl().handleEnteringTab();
			break;
		case TRLanApplicationPanel.LOG_PANEL:	
			getLogControl().handleEnteringTab();
			break;
		};
		
	}

	/**
	 * Leaving is handled before entering, and leaving also updates currentTabIndex to the new
	 * selection.
	 */
	public void stateChanged( ChangeEvent aEvent ) {
		notifyTabOfLeaving();
		notifyTabOfEntering();
	}


	// -----------------------------------------------------
	// Handle Logging
	// -----------------------------------------------------
	private static Logger logger = Logger.getLogger("com.talnetix.app.remoteui");

}
