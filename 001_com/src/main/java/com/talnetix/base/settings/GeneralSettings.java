package com.talnetix.base.settings;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * General recorder settings: recorder ID and model, the user and admin PINs, language, call length
 * limits, call lifetime, recording period and compression.
 */
public class GeneralSettings implements Serializable {
	private static final long serialVersionUID = -4473602515799791960L;

	// PINs set by the constructor and by resetPasswords
	private static final String DEFAULT_PASSWORD = "1111";
	private static final String DEFAULT_ADMIN_PASSWORD = "0000";

	//===================================================================
	// Instance data
	//===================================================================

	// Recorder ID, 1 to 999
	private int recorderID;

	// Product model, selects the features offered by the UIs
	private int modelType;

	// User PIN
	private String password;

	// Administrator PIN
	private String adminPassword;

	// UI language
	private LanguageType language;

	// Calls shorter than this, in seconds, are not kept; 0 keeps every call
	private int minRecordingLength;

	// Recordings are split at this length, in seconds
	private int maxRecordingLength;

	// Recordings older than this, in months, are removed; 0 keeps them
	private int maxCallLifetime;

	// If true record only within the recording period
	private boolean useRecordingPeriod;

	private TimePeriod recordingPeriod;

	// If true recordings are not compressed
	private boolean disableCompression;

	// When the air filter has to be cleaned next
	private Date nextFilterChangeDate;


	//===================================================================
	// Constructors
	//===================================================================

	public GeneralSettings() {
		recorderID = 1;
		modelType = 0;
		password = DEFAULT_PASSWORD;
		adminPassword = DEFAULT_ADMIN_PASSWORD;
		language = LanguageType.ENGLISH;
		minRecordingLength = 0;
		maxRecordingLength = 3600;
		maxCallLifetime = 0;
		useRecordingPeriod = false;
		recordingPeriod = new TimePeriod();
		disableCompression = false;

		// Six months ahead, as after a filter clean
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, 6);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 1);
		nextFilterChangeDate = calendar.getTime();
	}

	/**
	 * The recording period is copied too, so changing it on the copy leaves the other settings
	 * unchanged.
	 */
	public GeneralSettings(GeneralSettings other) {
		recorderID = other.recorderID;
		modelType = other.modelType;
		password = other.password;
		adminPassword = other.adminPassword;
		language = other.language;
		minRecordingLength = other.minRecordingLength;
		maxRecordingLength = other.maxRecordingLength;
		maxCallLifetime = other.maxCallLifetime;
		useRecordingPeriod = other.useRecordingPeriod;
		recordingPeriod = (other.recordingPeriod == null) ? null : new TimePeriod(other.recordingPeriod);
		disableCompression = other.disableCompression;
		nextFilterChangeDate = other.nextFilterChangeDate;
	}

	//==============================================================================
	// Accessors
	//==============================================================================

	public int getRecorderID() {
		return recorderID;
	}

	public void setRecorderID(int recorderID) {
		this.recorderID = recorderID;
	}

	public int getModelType() {
		return modelType;
	}

	public void setModelType(int modelType) {
		this.modelType = modelType;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAdminPassword() {
		return adminPassword;
	}

	public void setAdminPassword(String adminPassword) {
		this.adminPassword = adminPassword;
	}

	/**
	 * Puts both PINs back to their factory values.
	 */
	public void resetPasswords() {
		password = DEFAULT_PASSWORD;
		adminPassword = DEFAULT_ADMIN_PASSWORD;
	}

	public LanguageType getLanguage() {
		return language;
	}

	public void setLanguage(LanguageType language) {
		this.language = language;
	}

	/**
	 * The UI language; the same value as getLanguage.
	 */
	public LanguageType whatLanguage() {
		return language;
	}

	public int getMinRecordingLength() {
		return minRecordingLength;
	}

	public void setMinRecordingLength(int minRecordingLength) {
		this.minRecordingLength = minRecordingLength;
	}

	public int getMaxRecordingLength() {
		return maxRecordingLength;
	}

	public void setMaxRecordingLength(int maxRecordingLength) {
		this.maxRecordingLength = maxRecordingLength;
	}

	public int getMaxCallLifetime() {
		return maxCallLifetime;
	}

	public void setMaxCallLifetime(int maxCallLifetime) {
		this.maxCallLifetime = maxCallLifetime;
	}

	public boolean isUseRecordingPeriod() {
		return useRecordingPeriod;
	}

	public void setUseRecordingPeriod(boolean useRecordingPeriod) {
		this.useRecordingPeriod = useRecordingPeriod;
	}

	public TimePeriod getRecordingPeriod() {
		return recordingPeriod;
	}

	public void setRecordingPeriod(TimePeriod recordingPeriod) {
		this.recordingPeriod = recordingPeriod;
	}

	public boolean isDisableCompression() {
		return disableCompression;
	}

	public void setDisableCompression(boolean disableCompression) {
		this.disableCompression = disableCompression;
	}

	public Date getNextFilterChangeDate() {
		return nextFilterChangeDate;
	}

	public void setNextFilterChangeDate(Date nextFilterChangeDate) {
		this.nextFilterChangeDate = nextFilterChangeDate;
	}


	@Override
	public String toString() {
		// The PINs are left out so they do not reach the logs.
		StringBuffer sb = new StringBuffer();
		sb.append("\nGeneralSettings");
		sb.append("\nrecorderID = "); sb.append(recorderID);
		sb.append("\nmodelType = "); sb.append(modelType);
		sb.append("\nlanguage = "); sb.append(language);
		sb.append("\nminRecordingLength = "); sb.append(minRecordingLength);
		sb.append("\nmaxRecordingLength = "); sb.append(maxRecordingLength);
		sb.append("\nmaxCallLifetime = "); sb.append(maxCallLifetime);
		sb.append("\nuseRecordingPeriod = "); sb.append(useRecordingPeriod);
		sb.append("\nrecordingPeriod = "); sb.append(recordingPeriod);
		sb.append("\ndisableCompression = "); sb.append(disableCompression);
		sb.append("\nnextFilterChangeDate = "); sb.append(nextFilterChangeDate);
		sb.append("\n");
		return sb.toString();
	}
}
