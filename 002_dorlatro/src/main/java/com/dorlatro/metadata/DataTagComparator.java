package com.dorlatro.metadata;

import java.util.Comparator;
import java.util.Objects;

/**
 * Orders data tags by tag time; tags with the same time, data type and data are equal. Ties that
 * are not the same tag return 1 and are never reported equal (as CaptureComparator does).
 */
public class DataTagComparator implements Comparator<DataTag> {
	@Override
	public int compare(DataTag o1, DataTag o2) {
		// The tag times must be non-null or this throws.
		if (o1.getTagDateTime().equals(o2.getTagDateTime()) &&
			o1.getDataType() == o2.getDataType() &&
			Objects.equals(o1.getData(), o2.getData())) {
			return 0;
		}
		int r = o1.getTagDateTime().compareTo(o2.getTagDateTime());
		return (r == 0) ? 1 : r;
	}
}
