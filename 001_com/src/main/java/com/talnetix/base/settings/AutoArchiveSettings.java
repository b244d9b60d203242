package com.talnetix.base.settings;

import java.util.Date;

/**
 * Settings of the automatic archive: the archive target, how often it runs, when it runs next and
 * the disk-full reminder.
 */
public class AutoArchiveSettings extends ArchiveSettings {
	private static final long serialVersionUID = -6413632047846814712L;

	// True if the automatic archive runs
	private boolean enableAutoArchive;

	// Number of periods between two automatic archives
	private int autoArchivePeriod;

	// The unit of autoArchivePeriod, an ArchivePeriodType code
	private int archivePeriodType;

	// Date of the next automatic archive; null means it is due now
	private Date nextAutoArchive;

	// True if the user is reminded when the disk is filling up
	private boolean enableDiskFullReminder;

	// Disk usage in percent above which the reminder is shown
	private int diskFullReminderPercentage;

	/**
	 * Defaults: automatic archive off, once a week when enabled, reminder at 90% disk usage.
	 */
	public AutoArchiveSettings() {
		super();
		enableAutoArchive = false;
		autoArchivePeriod = 1;
		archivePeriodType = ArchivePeriodType.WEEKS.getType();
		nextAutoArchive = null;
		enableDiskFullReminder = true;
		diskFullReminderPercentage = 90;
	}

	public AutoArchiveSettings(AutoArchiveSettings other) {
		super(other);
		enableAutoArchive = other.enableAutoArchive;
		autoArchivePeriod = other.autoArchivePeriod;
		archivePeriodType = other.archivePeriodType;
		nextAutoArchive = (other.nextAutoArchive == null) ? null : new Date(other.nextAutoArchive.getTime());
		enableDiskFullReminder = other.enableDiskFullReminder;
		diskFullReminderPercentage = other.diskFullReminderPercentage;
	}

	public boolean isEnableAutoArchive() {
		return enableAutoArchive;
	}

	public void setEnableAutoArchive(boolean enableAutoArchive) {
		this.enableAutoArchive = enableAutoArchive;
	}

	public int getAutoArchivePeriod() {
		return autoArchivePeriod;
	}

	public void setAutoArchivePeriod(int autoArchivePeriod) {
		this.autoArchivePeriod = autoArchivePeriod;
	}

	public int getArchivePeriodType() {
		return archivePeriodType;
	}

	public void setArchivePeriodType(int archivePeriodType) {
		this.archivePeriodType = archivePeriodType;
	}

	public Date getNextAutoArchive() {
		return nextAutoArchive;
	}

	public void setNextAutoArchive(Date nextAutoArchive) {
		this.nextAutoArchive = nextAutoArchive;
	}

	public boolean isEnableDiskFullReminder() {
		return enableDiskFullReminder;
	}

	public void setEnableDiskFullReminder(boolean enableDiskFullReminder) {
		this.enableDiskFullReminder = enableDiskFullReminder;
	}

	public int getDiskFullReminderPercentage() {
		return diskFullReminderPercentage;
	}

	public void setDiskFullReminderPercentage(int diskFullReminderPercentage) {
		this.diskFullReminderPercentage = diskFullReminderPercentage;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(super.toString());
		sb.append("enableAutoArchive = "); sb.append(enableAutoArchive);
		sb.append("\nautoArchivePeriod = "); sb.append(autoArchivePeriod);
		sb.append("\narchivePeriodType = "); sb.append(archivePeriodType);
		sb.append("\nnextAutoArchive = "); sb.append(nextAutoArchive);
		sb.append("\nenableDiskFullReminder = "); sb.append(enableDiskFullReminder);
		sb.append("\ndiskFullReminderPercentage = "); sb.append(diskFullReminderPercentage);
		sb.append("\n");
		return sb.toString();
	}
}
