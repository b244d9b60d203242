package com.dorlatro.metadata;

import java.util.Comparator;
import java.util.Objects;

/**
 * Orders data tags by tag time; tags with the same time, data type and data are equal. Other ties
 * are broken by data type, then by data, so they are never reported equal (as CaptureComparator).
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
		if (r == 0) {
			r = Comparator.nullsFirst(Comparator.<DataType>naturalOrder()).compare(o1.getDataType(), o2.getDataType());
		}
		if (r == 0) {
			r = Comparator.nullsFirst(Comparator.<String>naturalOrder()).compare(o1.getData(), o2.getData());
		}
		return r;
	}
}
