package com.talnetix.base.settings;

import java.io.Serializable;

/**
 * Common archive target settings: the archive device and, for a network share device, the share
 * type, path and credentials. The manual, automatic and search archive settings extend it; the
 * remote UI also keeps plain instances as its list of network share archives.
 */
public class ArchiveSettings implements Serializable {
	private static final long serialVersionUID = -8708197882705260483L;

	//===================================================================
	// Instance data
	//===================================================================

	// The archive device, an ArchiveDeviceType code
	private int deviceType;

	// The network share type, a NetworkShareType code
	private int nsType;

	// The network share path; null until a share is configured
	private String nsPath;

	// The user name for a WIN share
	private String nsUserName;

	// The password for a WIN share
	private String nsPassword;


	//===================================================================
	// Constructors
	//===================================================================

	/**
	 * Defaults: CD device, Windows share type and no share configured.
	 */
	public ArchiveSettings() {
		deviceType = ArchiveDeviceType.CD.getType();
		nsType = NetworkShareType.WIN.getType();
		nsPath = null;
		nsUserName = null;
		nsPassword = null;
	}

	public ArchiveSettings(ArchiveSettings other) {
		deviceType = other.deviceType;
		nsType = other.nsType;
		nsPath = other.nsPath;
		nsUserName = other.nsUserName;
		nsPassword = other.nsPassword;
	}

	//==============================================================================
	// Accessors
	//==============================================================================

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public int getNsType() {
		return nsType;
	}

	public void setNsType(int nsType) {
		this.nsType = nsType;
	}

	public String getNsPath() {
		return nsPath;
	}

	public void setNsPath(String nsPath) {
		this.nsPath = nsPath;
	}

	public String getNsUserName() {
		return nsUserName;
	}

	public void setNsUserName(String nsUserName) {
		this.nsUserName = nsUserName;
	}

	public String getNsPassword() {
		return nsPassword;
	}

	public void setNsPassword(String nsPassword) {
		this.nsPassword = nsPassword;
	}


	@Override
	public String toString() {
		// The password is left out so it does not reach the logs.
		StringBuffer sb = new StringBuffer();
		sb.append("\n").append(getClass().getSimpleName());
		sb.append("\ndeviceType = "); sb.append(deviceType);
		sb.append("\nnsType = "); sb.append(nsType);
		sb.append("\nnsPath = "); sb.append(nsPath);
		sb.append("\nnsUserName = "); sb.append(nsUserName);
		sb.append("\n");
		return sb.toString();
	}
}
