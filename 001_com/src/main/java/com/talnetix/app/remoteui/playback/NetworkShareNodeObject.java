/*
 * Wraps one share's ArchiveSettings as a playback tree row and keeps no drive state of its own.
 * Attach state is read from and written to the NetworkShareState singleton under the share's
 * nsPath, so every node object with the same path sees the same drive.
 */
package com.talnetix.app.remoteui.playback;

import com.talnetix.base.settings.ArchiveSettings;

public class NetworkShareNodeObject {

	private ArchiveSettings archiveSettings;

	/**
	 * Marks the absence of a drive; passing an equal value to setLocalDrive removes the mapping
	 * instead of storing it.
	 */
	public static String NO_DRIVE = new String(""); //$NON-NLS-1$

	public NetworkShareNodeObject(ArchiveSettings as) {
		this.archiveSettings = new ArchiveSettings(as);
	}

	public ArchiveSettings getArchiveSettings() {
		return this.archiveSettings;
	}

	public boolean isAttached() {
		String localDrive = NetworkShareState.getInstance().getLocalDrive(this.archiveSettings.getNsPath());
		return (localDrive != null);
	}

	public String getLocalDrive() {
		String localDrive = NetworkShareState.getInstance().getLocalDrive(this.archiveSettings.getNsPath());
		return (localDrive == null ? NO_DRIVE : localDrive);
	}

	public void setLocalDrive(String localDrive) {
		if (localDrive.compareTo(NO_DRIVE) != 0) {
			NetworkShareState.getInstance().addLocalDrive(this.archiveSettings.getNsPath(), localDrive);
		}
		else {
			NetworkShareState.getInstance().removeLocalDrive(this.archiveSettings.getNsPath());
		}
	}

	public String toString() {
		return this.archiveSettings.getNsPath();
	}
}
