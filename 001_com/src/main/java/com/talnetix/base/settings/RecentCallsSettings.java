package com.talnetix.base.settings;

import java.io.Serializable;

/**
 * Settings of the recent calls list of the embedded UI.
 */
public class RecentCallsSettings implements Serializable {
	private static final long serialVersionUID = -5769333079393037127L;

	// Number of calls listed
	private int recordsToShow;

	// Refresh period in milliseconds
	private long updatePeriod;

	/**
	 * Defaults: 20 calls, refreshed every 10 seconds.
	 */
	public RecentCallsSettings() {
		recordsToShow = 20;
		updatePeriod = 10000L;
	}

	public int getRecordsToShow() {
		return recordsToShow;
	}

	public void setRecordsToShow(int recordsToShow) {
		this.recordsToShow = recordsToShow;
	}

	public long getUpdatePeriod() {
		return updatePeriod;
	}

	public void setUpdatePeriod(long updatePeriod) {
		this.updatePeriod = updatePeriod;
	}

	@Override
	public String toString() {
		return "\nRecentCallsSettings\nrecordsToShow = " + recordsToShow
			+ "\nupdatePeriod = " + updatePeriod + "\n";
	}
}
