/*
 * Holds client-wide settings and session state in one eagerly created instance, shared through
 * getInstance. Extension, server address, port, PIN, language and last agent are read from a
 * properties file in the temporary directory when the instance is built. Fixed defaults are used
 * where the file or a key is missing, and saveModel writes these values back. Login results, the
 * recording and call flags, the security key and agent history live only in memory. usingDefaults
 * records whether the file could be read, and callers use it to ask for configuration first.
 */
package com.talnetix.app.rodclient;

import com.dorlatro.i18n.LanguageBundle;
import com.talnetix.base.settings.AgentConfiguration;
import com.talnetix.base.settings.AgentSettings;
import com.talnetix.base.settings.ExtensionRecordingSettings;
import com.talnetix.base.settings.RODModeType;
import com.talnetix.tech.util.FileMgr;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class RODModel 
{
	/**
	 * The instance is created when the class loads, so the properties file is read on the first
	 * use of RODModel.
	 */
	private static RODModel sInstance = new RODModel();

	private boolean 					recording = false;
	private boolean						activeCall = false;
	private String 						language;
	private String 						extension;
	private boolean						loggedIn = false;
	private AgentSettings 				currentAgentSettings;
	private String 						securityKey;
	private String 						ipAddress;
	private String 						pin;
	private int							portBase = 10010;
	private AgentConfiguration			agentHistory = null;
	private RODModeType 				rodMode;
	/**
	 * After construction this is true only when the properties file could not be read; the frame
	 * clears it once configuration is confirmed.
	 */
	private boolean						usingDefaults;
	private ExtensionRecordingSettings	extensionSettings;
	private String						lastAgentLoggedIn;
	private boolean						anotherAgentLoggedIn;
	private String						otherAgentLoggedIn;

	public static final String NONE = "- none -";
	
	private void loadDefaultValues()
	{
		this.extension				= "";
		this.ipAddress 				= "0.0.0.0";
		this.portBase 				= 10010;
		this.pin 					= "0000";
		this.language				= LanguageBundle.ENGLISH;
		this.lastAgentLoggedIn		= null;
	}

	private String getDataDirPath(String fileName)
	{
		return FileMgr.getFullTempPath(fileName);
	}

	private void loadModel()
	{
		// Defaults are applied first so every field has a value even when loading fails.
		loadDefaultValues();
		Properties properties = new Properties();
		String fileName = getDataDirPath("RODClientModel.properties");
		try
		{
			properties.load(new FileInputStream(fileName));
			this.extension 		= properties.getProperty("rod.extension", "");
			this.ipAddress 		= properties.getProperty("rod.ipAddress", "0.0.0.0");
			this.pin 			= properties.getProperty("rod.pin", "0000");			
			// Only IOException is caught below. A rod.portBase value that Integer.parseInt rejects
			// throws NumberFormatException out of this method, and so out of the constructor.
			this.portBase 		= Integer.parseInt(properties.getProperty("rod.portBase", "10010"));	
			this.language 		= properties.getProperty("rod.language", LanguageBundle.ENGLISH);
			// A missing rod.lastAgentLoggedIn key leaves this null.
			this.lastAgentLoggedIn = properties.getProperty("rod.lastAgentLoggedIn", null);
			
			usingDefaults = false;
		}
		catch(IOException e)
		{
			System.out.println("Cannot load ROD Client Model from " + fileName);
			System.out.println("Using Defaults");
			// A missing file also ends up here, since FileNotFoundException is an IOException, and
			// the defaults set above stay in place.
			usingDefaults = true;
		}
	}

	public void saveModel()
	{
		Properties properties = new Properties();
		properties.setProperty("rod.extension", this.extension);
		properties.setProperty("rod.ipAddress", this.ipAddress);
		properties.setProperty("rod.pin", this.pin);
		properties.setProperty("rod.portBase", Integer.toString(this.portBase));
		properties.setProperty("rod.language", this.language);
		// Properties rejects null values, so the key is left out instead and reads back as null on
		// the next load. The other values are stored without a check and must not be null.
		if(lastAgentLoggedIn != null)
			properties.setProperty("rod.lastAgentLoggedIn", this.lastAgentLoggedIn);

		String fileName = getDataDirPath("RODClientModel.properties");
		// The directory is created before writing, so a first save does not fail because the
		// folder is missing.
		FileMgr.makeDirs(FileMgr.getTemporaryPath());
		try
		{
			properties.store(new FileOutputStream(fileName), null);
		}
		catch (IOException e)
		{
			// A write failure is only printed; the caller is not told, and the in-memory values
			// are unchanged.
			e.printStackTrace();
		}
	}

	private RODModel()
	{
		// loadModel applies the same defaults again before reading the file.
		loadDefaultValues();
		loadModel();
	}

	public static RODModel getInstance()
	{
		return sInstance;
	}

	public String toString()
	{
		// This needs both currentAgentSettings and rodMode to be set, since both are dereferenced.
		// rodMode's type number is used as an index into the names array.
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("\n--RoD Model --");
		strBuf.append("\ncurrentAgent=");
		strBuf.append(currentAgentSettings.getAgentName());
		strBuf.append("\nextension=");
		strBuf.append(extension);		
		strBuf.append("\nlanguage=");
		strBuf.append(language);		
		strBuf.append("\nloggedIn=");
		strBuf.append(loggedIn);
		strBuf.append("\nrodMode=");
		strBuf.append(RODModeType.getNames()[rodMode.getType()]);
		strBuf.append("\nrecording=");
		strBuf.append(recording);
		strBuf.append("\nactiveCall=");
		strBuf.append(activeCall);
		strBuf.append("\nipAddress=");
		strBuf.append(ipAddress);
		strBuf.append("\nPortBase=");
		strBuf.append(portBase);
		strBuf.append("\nPin=");
		strBuf.append(pin);
		return strBuf.toString();
	}
	
	public boolean isRecording() {
		return recording;
	}

	public void setRecording(boolean recording) {
		this.recording = recording;
	}

	public void toggleRecording() {
		this.recording = !recording;
	}

	public boolean isActiveCall() {
		return activeCall;
	}

	public void setActiveCall(boolean activeCall) {
		this.activeCall = activeCall;
	}

	public String getLanguage() {
		return this.language;
	}
	
	public void setLanguage(String lang) {
		this.language = lang;
	}	

	public String getExtension() {
		return this.extension;
	}
	
	public void setExtension(String ext) {
		this.extension = ext;
	}	

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public AgentSettings getCurrentAgentSettings() {
		return currentAgentSettings;
	}

	public void setCurrentAgentSettings(AgentSettings currentAgentSettings) {
		this.currentAgentSettings = currentAgentSettings;
	}

	public String getCurrentAgentName()
	{
		if(currentAgentSettings==null)
			return null;
		else
			return currentAgentSettings.getAgentName();
	}
	
	public String getSecurityKey() {
		// This never returns null; an unset key gives an empty string.
		if(securityKey!=null)
			return securityKey.toString();
		else
			return "";
	}

	public void setSecurityKey(String securityKey) {
		this.securityKey = securityKey;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public int getPortBase() {
		return portBase;
	}

	public void setPortBase(int portBase) {
		this.portBase = portBase;
	}

	public AgentConfiguration getAgentHistory() {
		return agentHistory;
	}

	public void setAgentHistory(AgentConfiguration agentHistory) {
		this.agentHistory = agentHistory;
	}

	public RODModeType getRodMode() {
		return rodMode;
	}

	public void setRodMode(RODModeType rodMode) {
		this.rodMode = rodMode;
	}

	public boolean isUsingDefaults() {
		return usingDefaults;
	}

	public void setUsingDefaults(boolean usingDefaults) {
		this.usingDefaults = usingDefaults;
	}

	public ExtensionRecordingSettings getExtensionSettings() {
		return extensionSettings;
	}

	public void setExtensionSettings(ExtensionRecordingSettings extensionSettings) {
		this.extensionSettings = extensionSettings;
	}

	public String getLastAgentLoggedIn() {
		return lastAgentLoggedIn;
	}

	public void setLastAgentLoggedIn(String lastAgentLoggedIn) {
		this.lastAgentLoggedIn = lastAgentLoggedIn;
	}

	public boolean isAnotherAgentLoggedIn() {
		return anotherAgentLoggedIn;
	}

	public void setAnotherAgentLoggedIn(boolean anotherAgentLoggedIn) {
		this.anotherAgentLoggedIn = anotherAgentLoggedIn;
	}

	public String getOtherAgentLoggedIn() {
		return otherAgentLoggedIn;
	}

	public void setOtherAgentLoggedIn(String otherAgentLoggedIn) {
		this.otherAgentLoggedIn = otherAgentLoggedIn;
	}
}
