package com.talnetix.base.settings;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * A daily time period from a start time to an end time, to the minute. An end time earlier than
 * the start time makes the period run past midnight, e.g. 22:00 to 06:00.
 */
public class TimePeriod implements Serializable {
	private static final long serialVersionUID = 4519462110826241293L;

	private int startHours;

	private int startMinutes;

	private int endHours;

	private int endMinutes;

	/**
	 * Defaults to 09:00 - 17:00.
	 */
	public TimePeriod() {
		startHours = 9;
		startMinutes = 0;
		endHours = 17;
		endMinutes = 0;
	}

	public TimePeriod(TimePeriod other) {
		startHours = other.startHours;
		startMinutes = other.startMinutes;
		endHours = other.endHours;
		endMinutes = other.endMinutes;
	}

	//==============================================================================
	// Accessors
	//==============================================================================

	public int getStartHours() {
		return startHours;
	}

	public void setStartHours(int startHours) {
		this.startHours = startHours;
	}

	public int getStartMinutes() {
		return startMinutes;
	}

	public void setStartMinutes(int startMinutes) {
		this.startMinutes = startMinutes;
	}

	public int getEndHours() {
		return endHours;
	}

	public void setEndHours(int endHours) {
		this.endHours = endHours;
	}

	public int getEndMinutes() {
		return endMinutes;
	}

	public void setEndMinutes(int endMinutes) {
		this.endMinutes = endMinutes;
	}

	//==============================================================================
	// Other methods
	//==============================================================================

	private static boolean isValidTime(int hours, int minutes) {
		return hours >= 0 && hours <= 23 && minutes >= 0 && minutes <= 59;
	}

	private static String formatTime(int hours, int minutes) {
		return ((hours < 10) ? "0" : "") + hours + ":" + ((minutes < 10) ? "0" : "") + minutes;
	}

	public boolean isStartTimeSet() {
		return isValidTime(startHours, startMinutes);
	}

	public boolean isEndTimeSet() {
		return isValidTime(endHours, endMinutes);
	}

	/**
	 * @return the start time as "HH:mm"
	 */
	public String getStartTime() {
		return formatTime(startHours, startMinutes);
	}

	/**
	 * @return the end time as "HH:mm"
	 */
	public String getEndTime() {
		return formatTime(endHours, endMinutes);
	}

	/**
	 * Both times must be valid times of day and must differ.
	 */
	public boolean isValidRecordingPeriod() {
		return isStartTimeSet() && isEndTimeSet()
			&& (startHours * 60 + startMinutes) != (endHours * 60 + endMinutes);
	}

	/**
	 * @return true if the time of day of the date lies in the period; the start minute is inside,
	 * the end minute is not
	 */
	public boolean withinPeriod(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int now = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
		int start = startHours * 60 + startMinutes;
		int end = endHours * 60 + endMinutes;
		if (start <= end) {
			return now >= start && now < end;
		}
		// Runs past midnight
		return now >= start || now < end;
	}

	/**
	 * @return the period as "HH:mm - HH:mm"
	 */
	public String toShortString() {
		return getStartTime() + " - " + getEndTime();
	}

	@Override
	public String toString() {
		return toShortString();
	}
}
