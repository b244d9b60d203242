/*
 * Prints the current time three ways: with Date.toString, then with one pattern in the default
 * time zone and again in GMT, for comparison.
 */
package com.talnetix.base.recordings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TestTime {

	public static void main(String[] args) {
		Date d = new Date();
		System.out.println("Current Lcoal Time" + d);

		SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		System.out.println("Formated to local" + dateTimeFormatter.format(d));

		dateTimeFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		System.out.println("Formated to gmt" + dateTimeFormatter.format(d));
	}
}
