package com.talnetix.base.search;

import java.io.Serializable;

/**
 * Result of a range query over the recordings matching a search: the earliest and latest start
 * dates (null when nothing matched) and the number of matching recordings.
 */
public class SearchRangeResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String startDate;
	private String endDate;
	private int count;

	public SearchRangeResult(String startDate, String endDate, int count) {
		this.startDate = startDate;
		this.endDate = endDate;
		this.count = count;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public String toString() {
		return "SearchRangeResult [startDate=" + startDate + ", endDate=" + endDate + ", count=" + count + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
