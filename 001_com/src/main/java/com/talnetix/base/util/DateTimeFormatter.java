package com.talnetix.base.util;

import com.dorlatro.i18n.LanguageBundle;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date and time texts used across the recorder:
 * <ul>
 * <li>database form: date "yyyy-MM-dd" and time "HH:mm:ss", as kept in the media databases, the
 * recording file headers and the search criteria; "yyyy.MM.dd" is accepted when parsing a date;
 * <li>settings form: "yyyy-MM-dd HH:mm:ss", as kept in TimeDateSettings;
 * <li>printable form: the date format of the current language (LanguageBundle).
 * </ul>
 * Local texts follow the JVM default time zone; call timeZoneChanged after changing it.
 */
public class DateTimeFormatter {

	private static final String DB_DATE_PATTERN = "yyyy-MM-dd"; //$NON-NLS-1$
	private static final String DB_TIME_PATTERN = "HH:mm:ss"; //$NON-NLS-1$

	private static final TimeZone GMT = TimeZone.getTimeZone("GMT"); //$NON-NLS-1$

	private static SimpleDateFormat dbDateFormat = new SimpleDateFormat(DB_DATE_PATTERN);
	private static SimpleDateFormat dbTimeFormat = new SimpleDateFormat(DB_TIME_PATTERN);
	private static SimpleDateFormat dbDateTimeFormat = new SimpleDateFormat(DB_DATE_PATTERN + " " + DB_TIME_PATTERN); //$NON-NLS-1$
	private static SimpleDateFormat gmtDateFormat = newGmtFormat(DB_DATE_PATTERN);
	private static SimpleDateFormat gmtTimeFormat = newGmtFormat(DB_TIME_PATTERN);
	private static SimpleDateFormat gmtDateTimeFormat = newGmtFormat(DB_DATE_PATTERN + " " + DB_TIME_PATTERN); //$NON-NLS-1$

	private DateTimeFormatter() {
	}

	private static SimpleDateFormat newGmtFormat(String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		sdf.setTimeZone(GMT);
		return sdf;
	}

	/**
	 * Makes the local formats follow a new JVM default time zone, including the printable format
	 * of the language bundle.
	 */
	public static synchronized void timeZoneChanged() {
		TimeZone tz = TimeZone.getDefault();
		dbDateFormat.setTimeZone(tz);
		dbTimeFormat.setTimeZone(tz);
		dbDateTimeFormat.setTimeZone(tz);
		LanguageBundle.getInstance().updateDateFormat();
	}

	/**
	 * @return the date in database form, e.g. "2007-05-31"; null for a null date
	 */
	public static synchronized String getDBDate(Date date, boolean gmt) {
		if (date == null) {
			return null;
		}
		return (gmt ? gmtDateFormat : dbDateFormat).format(date);
	}

	/**
	 * @return the time of day in database form, e.g. "14:05:09"; null for a null date
	 */
	public static synchronized String getDBTime(Date date, boolean gmt) {
		if (date == null) {
			return null;
		}
		return (gmt ? gmtTimeFormat : dbTimeFormat).format(date);
	}

	/**
	 * @return the time of day, e.g. "14:05:09", local or in GMT
	 */
	public static String getFormattedTime(Date date, boolean gmt) {
		return getDBTime(date, gmt);
	}

	/**
	 * @return date and time in settings form, e.g. "2007-05-31 14:05:09", local or in GMT;
	 *         parseDateTime reads the local form back
	 */
	public static synchronized String getFormattedDateTime(Date date, boolean gmt) {
		if (date == null) {
			return null;
		}
		return (gmt ? gmtDateTimeFormat : dbDateTimeFormat).format(date);
	}

	/**
	 * @param dateTime local date and time in settings form
	 * @return the date, or null if the text is null or not in settings form
	 */
	public static synchronized Date parseDateTime(String dateTime) {
		if (dateTime == null) {
			return null;
		}
		try {
			return dbDateTimeFormat.parse(dateTime.trim().replace('.', '-'));
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * @param date local date in database form ("yyyy-MM-dd" or "yyyy.MM.dd")
	 * @return the start of that day, or null if the text is null or not a date
	 */
	public static synchronized Date getDate(String date) {
		if (date == null) {
			return null;
		}
		try {
			return dbDateFormat.parse(date.trim().replace('.', '-'));
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * @param date local date in database form ("yyyy-MM-dd" or "yyyy.MM.dd")
	 * @param time local time of day in database form ("HH:mm:ss")
	 * @return the date and time, or null if a text is null or not in database form
	 */
	public static synchronized Date getDate(String date, String time) {
		if (date == null || time == null) {
			return null;
		}
		try {
			return dbDateTimeFormat.parse(date.trim().replace('.', '-') + " " + time.trim()); //$NON-NLS-1$
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * @return a copy of the date format of the current language, so callers may use it freely
	 */
	public static DateFormat getPrintableDateFormat() {
		return (DateFormat) LanguageBundle.getInstance().getDateFormat().clone();
	}

	/**
	 * @return the date in the format of the current language followed by the local time of day
	 */
	public static String getPrintableDateTime(Date date) {
		if (date == null) {
			return null;
		}
		return getPrintableDateFormat().format(date) + " " + getFormattedTime(date, false); //$NON-NLS-1$
	}
}
