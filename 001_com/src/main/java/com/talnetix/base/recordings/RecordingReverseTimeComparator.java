package com.talnetix.base.recordings;

import com.talnetix.app.bom.Recording;

import java.util.Comparator;

/**
 * Orders recordings by start time, newest first. Only the start time is compared, so two
 * recordings that started at the same moment compare as equal.
 */
public class RecordingReverseTimeComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		long t1 = ((Recording) o1).getStartDateTime().getTime();
		long t2 = ((Recording) o2).getStartDateTime().getTime();
		if (t1 > t2) {
			return -1;
		}
		if (t1 < t2) {
			return 1;
		}
		return 0;
	}
}
