package com.talnetix.base.settings;

import java.io.Serializable;
import java.util.TimeZone;

/**
 * Time and date settings: time zone, whether the clock follows NTP servers, and the date entered
 * when it does not.
 */
public class TimeDateSettings implements Serializable {
	private static final long serialVersionUID = -8666825145690990323L;

	// Time zone ID, e.g. "Australia/Sydney"
	private String timeZone;

	// Date and time as formatted by DateTimeFormatter; only used to set the clock
	private String date;

	private boolean useNTP;

	// NTP server addresses; empty if not set
	private String ntpServerAddress;
	private String ntpServer2Address;

	/**
	 * Defaults: the time zone the JVM runs in, no NTP.
	 */
	public TimeDateSettings() {
		timeZone = TimeZone.getDefault().getID();
		date = null;
		useNTP = false;
		ntpServerAddress = "";
		ntpServer2Address = "";
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public boolean isUseNTP() {
		return useNTP;
	}

	public void setUseNTP(boolean useNTP) {
		this.useNTP = useNTP;
	}

	public String getNtpServerAddress() {
		return ntpServerAddress;
	}

	public void setNtpServerAddress(String ntpServerAddress) {
		this.ntpServerAddress = ntpServerAddress;
	}

	public String getNtpServer2Address() {
		return ntpServer2Address;
	}

	public void setNtpServer2Address(String ntpServer2Address) {
		this.ntpServer2Address = ntpServer2Address;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\nTimeDateSettings");
		sb.append("\ntimeZone = "); sb.append(timeZone);
		sb.append("\ndate = "); sb.append(date);
		sb.append("\nuseNTP = "); sb.append(useNTP);
		sb.append("\nntpServerAddress = "); sb.append(ntpServerAddress);
		sb.append("\nntpServer2Address = "); sb.append(ntpServer2Address);
		sb.append("\n");
		return sb.toString();
	}
}
