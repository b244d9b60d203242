/*
 * Wraps an integer bit field of call flags and answers whether each named bit is set, giving both
 * a short code string and a readable comma-separated form. Only the archived, damaged, timed-out
 * and tagged flags appear in either string. The current flag has a getter but no letter, and the
 * reserved bits have no getter at all.
 */
package com.talnetix.base.audio.file.os2;

public class TRCAttribute {
	public static final int ATTR_CURRENT= 0x0001;
	public static final int ATTR_RES_02 = 0x0002;
	public static final int ATTR_TAGGED = 0x0004;
	public static final int ATTR_ARCHIVED = 0x0008;
	public static final int ATTR_RES_10 = 0x0010;
	public static final int ATTR_RES_20= 0x0020;
	public static final int ATTR_DAMAGED = 0x0040;
	public static final int ATTR_TIMEDOUT = 0X0080;

	
	private int attribute;

	public TRCAttribute(int attribute) {
		this.attribute = attribute;
	}

	public boolean isCurrent() {
		return (attribute & ATTR_CURRENT) != 0;
	}
	public boolean isTagged() {
		return (attribute & ATTR_TAGGED) != 0;
	}
	public boolean isArchived() {
		return (attribute & ATTR_ARCHIVED) != 0;
	}
	public boolean isDamaged() {
		return (attribute & ATTR_DAMAGED) != 0;
	}
	public boolean isTimedOut() {
		return (attribute & ATTR_TIMEDOUT) != 0;
	}
	
	public String toString() {
		// Letters come in the fixed order A, D, T, *: 0x0048 (damaged plus archived) gives "AD",
		// and no set flags give an empty string.
		StringBuffer str=new StringBuffer();
		if(isArchived()) {
			str.append("A");
		}
		if(isDamaged()) {
			str.append("D");
		}
		if(isTimedOut()) {
			str.append("T");
		}
		if(isTagged()) {
			str.append("*");
		}
		return str.toString();
	}

	public String toFullString() {
		StringBuffer str=new StringBuffer();
		// first keeps the separator off the front, so 0x000C gives "Archived, Tagged".
		boolean first=true;
		if(isArchived()) {
			if(!first) str.append(", ");
			str.append("Archived");
			first=false;
		}
		if(isDamaged()) {
			if(!first) str.append(", ");
			str.append("Damaged");
			first=false;
		}
		if(isTimedOut()) {
			if(!first) str.append(", ");
			str.append("TimedOut");
			first=false;
		}
		if(isTagged()) {
			if(!first) str.append(", ");
			str.append("Tagged");
			first=false;
		}
		
		return str.toString();
	}
	
	public int getAttributes() {
		return attribute;
	}
}
