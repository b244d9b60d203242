/*
 * Carries the outcome of an agent logon as public fields. When another agent holds the extension,
 * anotherLoggedIn is true, extSettings is null and agentLoggedIn names that agent; otherwise it
 * names the caller.
 */
package com.talnetix.app.remote;

import com.talnetix.base.settings.ExtensionRecordingSettings;

import java.io.Serializable;

/**
 * Data class used as a return value from logon
 * 
 */
public class LoginReturn implements Serializable {
	private static final long serialVersionUID = 1235407803171104810L;
	
	public String securityKey = null;
	public boolean recording = false;
	public ExtensionRecordingSettings extSettings = null;
	public boolean anotherLoggedIn = false;
	public String agentLoggedIn = null;
	

	/*
	 * Constructor
	 */
	public LoginReturn(String securityKey, boolean recording,
			ExtensionRecordingSettings extSettings, boolean anotherLoggedIn, String agentLoggedIn) {
		this.securityKey = securityKey;
		this.recording = recording;
		this.extSettings = extSettings;
		this.agentLoggedIn = agentLoggedIn;
		this.anotherLoggedIn = anotherLoggedIn;
	}
}
