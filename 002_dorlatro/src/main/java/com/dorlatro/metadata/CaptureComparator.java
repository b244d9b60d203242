package com.dorlatro.metadata;

import java.util.Comparator;

/**
 * Orders captures by start time; ties are broken by source and then by position, so distinct
 * captures are never reported equal.
 */
public class CaptureComparator implements Comparator<Capture> {
	@Override
	public int compare(Capture o1, Capture o2) {
		// All three fields must be non-null or this throws.
		if (o1.getStartDateTime().equals(o2.getStartDateTime()) && 
			o1.getSourceId().equals(o2.getSourceId()) && 
			o1.getOrdinalPosition().equals(o2.getOrdinalPosition().longValue())) {
			return 0;
		}
		int r = o1.getStartDateTime().compareTo(o2.getStartDateTime());
		// Breaking ties by source and position keeps distinct captures with equal times in a sorted
		// set, and the ordering stays symmetric.
		if (r == 0) {
			r = String.valueOf(o1.getSourceId()).compareTo(String.valueOf(o2.getSourceId()));
		}
		if (r == 0) {
			r = Long.compare(o1.getOrdinalPosition().longValue(), o2.getOrdinalPosition().longValue());
		}
		return r;
	}
}
