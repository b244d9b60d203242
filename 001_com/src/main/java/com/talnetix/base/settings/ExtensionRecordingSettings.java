package com.talnetix.base.settings;

import java.io.Serializable;

/**
 * Recording policy of an extension: the record-on-demand mode, the phone keys that start and stop
 * recording, and whether calls on the extension may be monitored. ExtensionConfiguration also
 * holds one instance as the default for extensions without their own policy.
 */
public class ExtensionRecordingSettings implements Serializable {
	private static final long serialVersionUID = 7705174013834321682L;

	// The extension; null for the default policy
	private String extension;

	private String description;

	// The record-on-demand mode
	private RODModeType rodMode;

	// If true the phone keys below start and stop recording
	private boolean enablePhoneKeys;

	private String startRecordingPhoneKey;

	private String stopRecordingPhoneKey;

	// If true calls on the extension may be monitored
	private boolean monitoringEnabled;

	/**
	 * Defaults: every call is recorded and agents cannot stop it, phone keys off, monitoring
	 * allowed.
	 */
	public ExtensionRecordingSettings() {
		extension = null;
		description = "";
		rodMode = RODModeType.DISALLOW;
		enablePhoneKeys = false;
		startRecordingPhoneKey = "*1";
		stopRecordingPhoneKey = "*2";
		monitoringEnabled = true;
	}

	public ExtensionRecordingSettings(ExtensionRecordingSettings other) {
		extension = other.extension;
		description = other.description;
		rodMode = other.rodMode;
		enablePhoneKeys = other.enablePhoneKeys;
		startRecordingPhoneKey = other.startRecordingPhoneKey;
		stopRecordingPhoneKey = other.stopRecordingPhoneKey;
		monitoringEnabled = other.monitoringEnabled;
	}

	//==============================================================================
	// Accessors
	//==============================================================================

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public RODModeType getRodMode() {
		return rodMode;
	}

	public void setRodMode(RODModeType rodMode) {
		this.rodMode = rodMode;
	}

	public boolean isEnablePhoneKeys() {
		return enablePhoneKeys;
	}

	public void setEnablePhoneKeys(boolean enablePhoneKeys) {
		this.enablePhoneKeys = enablePhoneKeys;
	}

	public String getStartRecordingPhoneKey() {
		return startRecordingPhoneKey;
	}

	public void setStartRecordingPhoneKey(String startRecordingPhoneKey) {
		this.startRecordingPhoneKey = startRecordingPhoneKey;
	}

	public String getStopRecordingPhoneKey() {
		return stopRecordingPhoneKey;
	}

	public void setStopRecordingPhoneKey(String stopRecordingPhoneKey) {
		this.stopRecordingPhoneKey = stopRecordingPhoneKey;
	}

	public boolean isMonitoringEnabled() {
		return monitoringEnabled;
	}

	public void setMonitoringEnabled(boolean monitoringEnabled) {
		this.monitoringEnabled = monitoringEnabled;
	}

	//==============================================================================
	// Other methods
	//==============================================================================

	/**
	 * A policy is safer than another when its mode keeps more of the recorded calls. From safest
	 * to least safe: DISALLOW and ADD_NOTES_ONLY (everything is kept), RECORD_BY_DEFAULT,
	 * RECORD_PARTIAL_CALLS, DO_NOT_RECORD_BY_DEFAULT. Equal modes are not safer.
	 */
	public boolean isSaferThan(ExtensionRecordingSettings other) {
		return safetyRank(rodMode) > safetyRank(other.rodMode);
	}

	private static int safetyRank(RODModeType mode) {
		if (mode == null) return 0;
		int type = mode.getType();
		if (type == RODModeType.DISALLOW.getType()) return 4;
		if (type == RODModeType.ADD_NOTES_ONLY.getType()) return 4;
		if (type == RODModeType.RECORD_BY_DEFAULT.getType()) return 3;
		if (type == RODModeType.RECORD_PARTIAL_CALLS.getType()) return 2;
		return 1;
	}

	private static boolean same(Object a, Object b) {
		return (a == null) ? (b == null) : a.equals(b);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ExtensionRecordingSettings)) return false;
		ExtensionRecordingSettings other = (ExtensionRecordingSettings)o;
		int mode = (rodMode == null) ? -1 : rodMode.getType();
		int otherMode = (other.rodMode == null) ? -1 : other.rodMode.getType();
		return same(extension, other.extension)
			&& same(description, other.description)
			&& mode == otherMode
			&& enablePhoneKeys == other.enablePhoneKeys
			&& same(startRecordingPhoneKey, other.startRecordingPhoneKey)
			&& same(stopRecordingPhoneKey, other.stopRecordingPhoneKey)
			&& monitoringEnabled == other.monitoringEnabled;
	}

	@Override
	public int hashCode() {
		return (extension == null) ? 0 : extension.hashCode();
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\nExtensionRecordingSettings");
		sb.append("\nextension = "); sb.append(extension);
		sb.append("\ndescription = "); sb.append(description);
		sb.append("\nrodMode = "); sb.append(rodMode);
		sb.append("\nenablePhoneKeys = "); sb.append(enablePhoneKeys);
		sb.append("\nstartRecordingPhoneKey = "); sb.append(startRecordingPhoneKey);
		sb.append("\nstopRecordingPhoneKey = "); sb.append(stopRecordingPhoneKey);
		sb.append("\nmonitoringEnabled = "); sb.append(monitoringEnabled);
		sb.append("\n");
		return sb.toString();
	}
}
