package com.talnetix.app.supervisor;

import com.dorlatro.i18n.LanguageBundle;
import com.talnetix.app.common.property.Messages;
import com.talnetix.app.remoteui.TRLanApplicationState;
import com.talnetix.app.remoteui.TRLanFrame_AboutBox;
import com.talnetix.app.remoteui.common.CurrentUser;
import com.talnetix.app.remoteui.common.dlg.AdvancedSettingsDlg;
import com.talnetix.app.remoteui.common.dlg.ConfigUserDlg;
import com.talnetix.app.remoteui.common.dlg.ConfigureUsersDlg;
import com.talnetix.app.remoteui.common.dlg.ConnectToTRsDlg;
import com.talnetix.app.remoteui.common.dlg.LoginDlg;
import com.talnetix.app.remoteui.common.dlg.ProgressDialog;
import com.talnetix.app.remoteui.common.util.XMLSettings;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.app.remoteui.settings.UIConfigurationSettings;
import com.talnetix.app.remoteui.settings.UserProfile;
import com.talnetix.tech.timer.SafeDelay;
import com.talnetix.tech.util.SetupEnv;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.apache.log4j.Logger;
import org.jdesktop.jdic.desktop.Desktop;
import org.jdesktop.jdic.desktop.DesktopException;

/**
 * GUI Controller for the application.  This class provides access
 * methods for all GUI actions.
 */

public class ApplicationController {

	/** Class-level logger */
	private static Logger logger = Logger.getLogger("com.talnetix.app.supervisor"); //$NON-NLS-1$
	
	/** GUI Configuration settings */
	private static UIConfigurationSettings guiConfigSettings = XMLSettings.getConfigurationSettings();

	/** Is supervisor application in secure mode */
	private boolean secureMode;
	
	/** Reference to the application's main frame */
	private ApplicationFrame mainFrame;
	
	/** Current application state */
	private TRLanApplicationState appState;
	
	/** Reference to the controller for the channel control tabs */
	private ChannelControlController channelControlController;

	/** Reference to the controller for the status bar */
	private StatusBarController statusBarController;

	/**
	 * Login the current user for the application.
	 * 
	 */
	private void loginUser() {
		// Show the configure user dialog if this is the first time this
		// application is used.
		if (guiConfigSettings.isFirstTimeLoading()) {
			// On first run no user profile exists yet, so the language comes from the install
			// setting, defaulting to English, before the user dialog is built in that language.
			String language = SetupEnv.getInstance().getProperty("install_language", LanguageBundle.ENGLISH); //$NON-NLS-1$
			LanguageBundle.getInstance().setLanguage(language);
			ConfigUserDlg dlg = new ConfigUserDlg(mainFrame);
			dlg.show();
			if (dlg.okPressed()) {
				appState.setCurrentUser(dlg.getUserProfile());
			} else {
				// Cancelling first-time user setup ends the process, since there is no user to log
				// in as.
				System.exit(0);
			}
		} else {
			if (appState.getCurrentUser() != null)
				LanguageBundle.getInstance().setLanguage(appState.getCurrentUser().getLanguage());
			String userName = appState.getLastUser();
			String userPassword;
			// In secure mode no login dialog is shown and the last user is taken without a
			// password check.
			if (!secureMode) {
				LoginDlg dlg = new LoginDlg(mainFrame, userName);
				dlg.show();
				userName = dlg.getUserName();
				userPassword = dlg.getPassword();
				
				// Loops until approval succeeds; there is no retry limit or cancel path here, so
				// the dialog keeps reopening with a cleared password.
				while (!guiConfigSettings.approveUser(userName, userPassword)) {
					dlg.setMessage(Messages.getString("TRLanApplicationControl.Login_failed,_please_try_again")); //$NON-NLS-1$
					dlg.clearPassword();
					dlg.setVisible(true);
					userName = dlg.getUserName();
					userPassword = dlg.getPassword();
				}
			}
			logger.info("User logged in : " + userName); //$NON-NLS-1$
			// userName may be the one last approved by the dialog or, in secure mode, the stored
			// last user.
			appState.setCurrentUser(guiConfigSettings.getUserProfile(userName));
		}
	}

	/** Connect to the TRs specified in the current user's profile */
	private void connectToTRs() {
		TRProfile[] profiles = CurrentUser.getCurrentUser().getTRProfiles();
		// With no TR profiles the connect dialog is skipped entirely.
		if (profiles.length == 0)
			return;
		ConnectToTRsDlg dlg = new ConnectToTRsDlg(mainFrame);
		dlg.setVisible(true);
		// The dialog is not modal, so this polls every 500 ms until it closes; the caller is
		// blocked for that whole time.
		while (dlg.isVisible()) {
			// Unmodal dialog... need to wait until the dialog has closed
			// to complete this modal operation
			SafeDelay sd = new SafeDelay("Connection Delay"); //$NON-NLS-1$
			sd.delayFor(500);
		}
	}

	/**
	 * Update parts of the GUI impacted by changes in the user's profile, 
	 * including language.
	 * 
	 * @param oldUserProfile The previous user profile
	 * @param newUserProfile The new profile containing the user updates
	 */
	private void updateUserProfile(UserProfile oldUserProfile, UserProfile newUserProfile) {
		String newLanguage = newUserProfile.getLanguage();
		String oldLanguage = oldUserProfile.getLanguage();
		// The bundle is switched only when the language actually differs, but channel tabs are
		// always told the profile changed.
		if (!newLanguage.equals(oldLanguage)) {
			LanguageBundle.getInstance().setLanguage(newLanguage);
			appState.getCurrentUser().setLanguage(newLanguage);
		}
		channelControlController.userProfileChanged();
	}

	/**
	 * Launch the given URL in the system browser.
	 * 
	 * @param	url	The URL to display
	 * @return	was the browser launched successfully
	 * @throws	MalformedURLException	Thrown if the supplied URL was invalid
	 */
	@SuppressWarnings("deprecation")
	private boolean launchInBrowser(String url) throws MalformedURLException {
		try {
		    Desktop.browse(new URL(url));
		} catch (DesktopException e1) {
		    // Only a missing or failing desktop browser is handled here; a malformed URL is thrown
		    // before browse is called.
		    JOptionPane.showMessageDialog(mainFrame, Messages.getString("TRLanFrame.NoDefaultBrowserFound"), //$NON-NLS-1$
                    Messages.getString("TRLanFrame.CannotDisplayManual"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
		    return false;
		}
		return true;
	}

	/**
	 * Create a new application controller
	 * 
	 * @param	mainFrame	 Top-level GUI frame
	 * @param	secureMode	 Is application in secure mode
	 */
	public ApplicationController(ApplicationFrame mainFrame, boolean secureMode) {
		this.secureMode = secureMode;
		this.mainFrame = mainFrame;
		// Order matters: the user must be logged in and connected before the channel and status
		// bar controllers are built, as they read the current user.
		appState = new TRLanApplicationState(guiConfigSettings);
		loginUser();
		connectToTRs();
		channelControlController = new ChannelControlController(mainFrame);
		statusBarController = new StatusBarController(mainFrame);
	}

	/**
	 * Provide a convenience mechanism for accessing the channel
	 * control controller.
	 * 
	 * @return	The channel control controller to be used by the GUI
	 */
	public ChannelControlController getChannelControlController() {
		return channelControlController;
	}

	/**
	 * Current user profile
	 *
	 * @return	User profile of the currently logged in user
	 */
	public UserProfile getCurrentUserProfile() {
		return appState.getCurrentUser();
	}

	/** Configure the users of the GUI */
	public void configureUsers() {
		UserProfile currentUserProfile = appState.getCurrentUser();
		logger.debug("About to change user profile: " + currentUserProfile.toString()); //$NON-NLS-1$
		ConfigureUsersDlg dlg = new ConfigureUsersDlg(mainFrame,appState);
		dlg.show();
		// Extract the updated settings
		if (dlg.isOK())
			guiConfigSettings = dlg.getUIConfigurationSettings();
		// The current user's profile may change even when isOK is false, so this check is separate
		// from the settings update above.
		if (dlg.isCurrentUserSettingsChanged()) {
			// The dialog updates appState in place, so the new profile is read back from it rather
			// than from the dialog.
			UserProfile newUserProfile = appState.getCurrentUser();
			updateUserProfile(currentUserProfile, newUserProfile);
			logger.debug("Changing user profile to: " + appState.getCurrentUser()); //$NON-NLS-1$
		}
	}
	
	/** Configure the Supervisor's user profile */
	public void configureUserPreferences() {
		UserProfile currentUserProfile = appState.getCurrentUser();
		logger.debug("About to change user profile: " + currentUserProfile.toString()); //$NON-NLS-1$
		// The admin flag of the current user decides what the dialog lets them edit.
		ConfigUserDlg dlg = new ConfigUserDlg(mainFrame, currentUserProfile, currentUserProfile.isAdminUser());
		dlg.show();
		if (dlg.okPressed()) {
			UserProfile newUserProfile = dlg.getUserProfile();
			appState.setCurrentUser(newUserProfile);
			updateUserProfile(currentUserProfile, newUserProfile);
			logger.debug("Changing user profile to: " + appState.getCurrentUser()); //$NON-NLS-1$
		}
	}
    
    /** Configure the advanced option for the application */
    public void configureAdvanced() {
    	AdvancedSettingsDlg dlg = new AdvancedSettingsDlg(mainFrame, guiConfigSettings);
    	dlg.setVisible(true);
        // Channels are only told to refresh their local address when the dialog was confirmed.
        if (dlg.isOK())
        	channelControlController.localIPAddressChanged();
    }

	/** Specify the actions necessary to exit this GUI */
	public void exitApplication() {
		// Starts at YES_OPTION, so secure mode exits without asking.
		int selection = JOptionPane.YES_OPTION;
		if (!secureMode) {
		    selection = JOptionPane.showConfirmDialog(mainFrame,
		    	LanguageBundle.getInstance().getText("TRLanApplicationControl.terminate"), //$NON-NLS-1$
		    	Messages.getString("TRLanApplicationControl.Login_9"), //$NON-NLS-1$
		    	JOptionPane.YES_NO_OPTION);
		}
		if (selection == JOptionPane.YES_OPTION) {
			ProgressDialog shuttingDownDlg = new ProgressDialog(mainFrame, Messages.getString("TRLanApplicationControl.Shutting_Down")); //$NON-NLS-1$
			shuttingDownDlg.setModal(false);
			shuttingDownDlg.setVisible(true);
	        // Cannot perform shutdown from within this method - need to delay the
	        // shutdown slightly so the actions in this method can complete
	        // (used for closing dialogs).
	        ActionListener taskPerformer = new ActionListener() {
	          // Runs on the event thread after the 100 ms delay, letting the confirm dialog close
	          // and the progress dialog paint first.
	          public void actionPerformed(ActionEvent evt) {
				logger.info("Log off, save GUI configuration settings." + guiConfigSettings.toString()); //$NON-NLS-1$
				// Settings are saved only on this exit path; exiting during login skips saving.
				XMLSettings.saveConfigurationSettings(guiConfigSettings);
				System.exit(0);
	          }
	        };
	        Timer shutdownTimer = new Timer(100, taskPerformer);
	        // One-shot timer, so save and exit run once.
	        shutdownTimer.setRepeats(false);
	        shutdownTimer.start();
		}
	}
	
    /** Specify the actions necessary to display the about box */
    public void aboutApplication() {
        TRLanFrame_AboutBox dlg = new TRLanFrame_AboutBox(mainFrame);
        Dimension dlgSize = dlg.getPreferredSize();
        Dimension frmSize = mainFrame.getSize();
        Point loc = mainFrame.getLocation();
        // Centres the box over the frame, e.g. a 720 wide frame at x 100 and a 300 wide box gives
        // x 310.
        dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
        dlg.setModal(true);
        dlg.setVisible(true);
    }

	/**
	 * Display the supervisor's website in the default web browser.
	 *
	 */
	public void showWebsite() {
		try {
			launchInBrowser("http://www.product.example/"); //$NON-NLS-1$
		} catch (MalformedURLException e) {
			// ignore... we know the url is good
		}
	}
	
	/**
	 * Display the supervisor's support forum in the default web browser.
	 *
	 */
	public void showWebFAQ() {
		try {
			// If the forum URL fails to parse, the main website is shown instead.
			launchInBrowser("http://www.product.example/forum/"); //$NON-NLS-1$
		} catch (MalformedURLException e) {
			showWebsite();
		}
	}
}
