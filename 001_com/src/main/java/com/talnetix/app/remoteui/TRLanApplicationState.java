package com.talnetix.app.remoteui;

import com.talnetix.app.common.property.Environment;
import com.dorlatro.i18n.LanguageBundle;
import com.talnetix.app.remoteui.common.CurrentUser;
import com.talnetix.app.remoteui.settings.UIConfigurationSettings;
import com.talnetix.app.remoteui.settings.UserProfile;

import org.apache.log4j.Logger;

/**
 * This class represents the Application state.
 */
public class TRLanApplicationState
{
	// Constants that indicate how the application is connected to
	// the tape recorder. 

	public static final String supportedConnectivity[] = 
		{"lanserial", "serial", "lan"};

	/**
	 * This is the user recorded in the settings when the state was built. setCurrentUser() does
	 * not change it.
	 */
	private String lastUser;
	private String connectivity;
	/**
	 * Constructor
	 * Current user default to last user. User credentials is loaded from last user.
	 * Assumes XMLSettings.getConfigurationSettings() successfully loads configuration settings.
	 */
	public TRLanApplicationState(UIConfigurationSettings aSetting)
	{
		// CurrentUser is a shared static holder. Building a state sets the global current user and
		// settings.
		lastUser = aSetting.getLastUser();
		logger.debug("Previous user :" + lastUser);
		CurrentUser.setUserProfile( aSetting.getUserProfile(lastUser));
		CurrentUser.setSettings( aSetting );
		
		// Connectivity comes from the environment and is one of
		// Environment.CONNECTIVITY_SUPPORT_VALUES, compared by position below.
		setConnectivity( Environment.getConnectivity() );
	}
		
	/**
	 * Sets connectivity
	 * @param value Value of connectivity type
	 */
	public void setConnectivity(String value)
	{
		connectivity = value;
		logger.debug("Set connectivity to  : " + connectivity);		
	}
	
	/**
	 * Return flag indicating support for both lan and serial connections
	 * @return True if support both 
	 */
	public boolean  supportBoth()
	{
	  	 // Index 0 means both. A null connectivity makes all three checks false.
	  	 return Environment.CONNECTIVITY_SUPPORT_VALUES[0].equals(connectivity);
	}
	
	/**
	 * Return flag indicating support only for serial connection
	 * @return True if support serial only
	 */
	public boolean supportSerial()
	{
	  	 return Environment.CONNECTIVITY_SUPPORT_VALUES[1].equals(connectivity);
	}	
	
	/**
	 * Return flag indicating support only for lan connection
	 * @return True if support lan only
	 */
	public boolean supportLan()
	{
	  	 return Environment.CONNECTIVITY_SUPPORT_VALUES[2].equals(connectivity);
	}	

	public String getLastUser()
	{
		return lastUser;
	}

	public void setCurrentUser(UserProfile aUser)
	{
		CurrentUser.setUserProfile(aUser);
		// Profiles are keyed by user name. An unknown name is added, and a known name has its
		// stored profile replaced.
		if (CurrentUser.getSettings().getUserProfile(aUser.getUserName()) == null)
		{
			// New user
			CurrentUser.getSettings().addUserProfile(aUser);
		}
		else
		{
			// Existing user
			CurrentUser.getSettings().setUserProfile(aUser);
		}

		logger.info("Set current user : " + aUser.getUserName());

		// Change current language

		LanguageBundle.getInstance().setLanguage(aUser.getLanguage());
		logger.info("Set language : " + aUser.getLanguage());
	}

	public UserProfile getCurrentUser()
	{
		return CurrentUser.getCurrentUser();
	}
	
	// -----------------------------------------------------
	// Handle Logging
	// -----------------------------------------------------
	private static Logger logger = Logger.getLogger("com.talnetix.app.remoteui");
}
