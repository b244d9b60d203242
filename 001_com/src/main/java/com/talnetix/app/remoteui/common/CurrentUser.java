/*
 * Holds the current user's profile and the UI settings in static fields shared by the whole
 * application. Both getters return null until the matching setter has run.
 */
package com.talnetix.app.remoteui.common;

import com.talnetix.app.remoteui.settings.UIConfigurationSettings;
import com.talnetix.app.remoteui.settings.UserProfile;

public class CurrentUser {
	
	private static UserProfile userProfile;
	private static UIConfigurationSettings settings;

	public CurrentUser(){
	}
	
	public static UserProfile getCurrentUser(){
		return userProfile;
	}
		
	public static void setUserProfile(UserProfile uProfile){
		userProfile = uProfile;
	}
	
	public static void setSettings(UIConfigurationSettings theSettings){
		settings = theSettings;
	}
	
	public static UIConfigurationSettings  getSettings(){
		return settings;
	}
}
