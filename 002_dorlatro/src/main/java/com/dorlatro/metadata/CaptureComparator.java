package com.dorlatro.metadata;

import java.util.Comparator;

/**
 * Orders captures by start time; ties that are not the same source and position return 1 and are
 * never reported equal.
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
		// Returning 1 for distinct captures with equal times keeps both in a sorted set, but the
		// ordering is not symmetric.
		return (r == 0) ? 1 : r;
	}
}
