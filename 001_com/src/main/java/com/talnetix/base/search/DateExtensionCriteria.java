package com.talnetix.base.search;

import com.talnetix.base.util.DateTimeFormatter;

import java.io.Serializable;
import java.util.Date;

/**
 * One (date, extension) pair under which recordings exist, used to build the playback tree. The
 * extension may be null.
 */
public class DateExtensionCriteria implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date date;
	private String extension;

	/**
	 * @param date the date in database form, "yyyy-MM-dd" or "yyyy.MM.dd"
	 * @param extension the extension, or null
	 */
	public DateExtensionCriteria(String date, String extension) {
		this.date = DateTimeFormatter.getDate(date);
		this.extension = extension;
	}

	public Date getDate() {
		return date;
	}

	public String getExtension() {
		return extension;
	}

	@Override
	public String toString() {
		return DateTimeFormatter.getDBDate(date, false) + " " + extension; //$NON-NLS-1$
	}
}
