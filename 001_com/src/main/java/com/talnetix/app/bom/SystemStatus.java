package com.talnetix.app.bom;

import java.io.Serializable;

/**
 * Snapshot of the recorder state shown to the users: versions, channel descriptions, the jobs
 * running and the recording counts and disk use. RecorderStatusMgr keeps the live instance, which
 * the system service sends to the remote clients.
 */
public class SystemStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	// application version
	private String version;
	// version of the time zone data
	private String timeZoneDataVersion;
	// recorder id
	private String recorderID;
	// product model (see EmbedConstants.getMODEL_TYPE)
	private int modelType;
	// a DVD drive is fitted; no caller sets it, so it stays false
	private boolean dvdDriveInstalled;
	// the recording server version is running
	private boolean serverVersion;
	private String analogChannelDescription;
	private String voipChannelDescription;
	private String isdnChannelDescription;
	private boolean startupInProgress;
	private boolean recording;
	private boolean transcoding;
	private boolean houseKeeping;
	private boolean databaseRebuilding;
	private boolean autoArchiving;
	private boolean manualArchiving;
	private boolean erasingDVD;
	private boolean userLoggedIn;
	private long numberOfRecordings;
	private int numberOfActiveCalls;
	// used recording disk space in percent
	private int diskPercentUsed;
	private boolean replicating;
	private long replicaNumberOfRecordings;
	// used replica disk space in percent (the spelling is the one callers use)
	private int replicaDiskPersentUsed;

	public SystemStatus() {
		super();
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getTimeZoneDataVersion() {
		return timeZoneDataVersion;
	}

	public void setTimeZoneDataVersion(String timeZoneDataVersion) {
		this.timeZoneDataVersion = timeZoneDataVersion;
	}

	public String getRecorderID() {
		return recorderID;
	}

	public void setRecorderID(String recorderID) {
		this.recorderID = recorderID;
	}

	public int getModelType() {
		return modelType;
	}

	public void setModelType(int modelType) {
		this.modelType = modelType;
	}

	public boolean isDvdDriveInstalled() {
		return dvdDriveInstalled;
	}

	public boolean isServerVersion() {
		return serverVersion;
	}

	public void setServerVersion(boolean serverVersion) {
		this.serverVersion = serverVersion;
	}

	public String getAnalogChannelDescription() {
		return analogChannelDescription;
	}

	public void setAnalogChannelDescription(String analogChannelDescription) {
		this.analogChannelDescription = analogChannelDescription;
	}

	public String getVoipChannelDescription() {
		return voipChannelDescription;
	}

	public void setVoipChannelDescription(String voipChannelDescription) {
		this.voipChannelDescription = voipChannelDescription;
	}

	public String getIsdnChannelDescription() {
		return isdnChannelDescription;
	}

	public void setIsdnChannelDescription(String isdnChannelDescription) {
		this.isdnChannelDescription = isdnChannelDescription;
	}

	public boolean isStartupInProgress() {
		return startupInProgress;
	}

	public void setStartupInProgress(boolean startupInProgress) {
		this.startupInProgress = startupInProgress;
	}

	public boolean isRecording() {
		return recording;
	}

	public void setRecording(boolean recording) {
		this.recording = recording;
	}

	public boolean isTranscoding() {
		return transcoding;
	}

	public void setTranscoding(boolean transcoding) {
		this.transcoding = transcoding;
	}

	public boolean isHouseKeeping() {
		return houseKeeping;
	}

	public void setHouseKeeping(boolean houseKeeping) {
		this.houseKeeping = houseKeeping;
	}

	public boolean isDatabaseRebuilding() {
		return databaseRebuilding;
	}

	public void setDatabaseRebuilding(boolean databaseRebuilding) {
		this.databaseRebuilding = databaseRebuilding;
	}

	public boolean isAutoArchiving() {
		return autoArchiving;
	}

	public void setAutoArchiving(boolean autoArchiving) {
		this.autoArchiving = autoArchiving;
	}

	public boolean isManualArchiving() {
		return manualArchiving;
	}

	public void setManualArchiving(boolean manualArchiving) {
		this.manualArchiving = manualArchiving;
	}

	public boolean isErasingDVD() {
		return erasingDVD;
	}

	public void setErasingDVD(boolean erasingDVD) {
		this.erasingDVD = erasingDVD;
	}

	public boolean isUserLoggedIn() {
		return userLoggedIn;
	}

	public void setUserLoggedIn(boolean userLoggedIn) {
		this.userLoggedIn = userLoggedIn;
	}

	public long getNumberOfRecordings() {
		return numberOfRecordings;
	}

	public void setNumberOfRecordings(long numberOfRecordings) {
		this.numberOfRecordings = numberOfRecordings;
	}

	public int getNumberOfActiveCalls() {
		return numberOfActiveCalls;
	}

	public void setNumberOfActiveCalls(int numberOfActiveCalls) {
		this.numberOfActiveCalls = numberOfActiveCalls;
	}

	public int getDiskPercentUsed() {
		return diskPercentUsed;
	}

	public void setDiskPercentUsed(int diskPercentUsed) {
		this.diskPercentUsed = diskPercentUsed;
	}

	public boolean isReplicating() {
		return replicating;
	}

	public void setReplicating(boolean replicating) {
		this.replicating = replicating;
	}

	public long getReplicaNumberOfRecordings() {
		return replicaNumberOfRecordings;
	}

	public void setReplicaNumberOfRecordings(long replicaNumberOfRecordings) {
		this.replicaNumberOfRecordings = replicaNumberOfRecordings;
	}

	public int getReplicaDiskPersentUsed() {
		return replicaDiskPersentUsed;
	}

	public void setReplicaDiskPersentUsed(int replicaDiskPersentUsed) {
		this.replicaDiskPersentUsed = replicaDiskPersentUsed;
	}
}
