package com.dorlatro.util;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Utility functions for Date and Calendar classes.
 *
 */
public class DateUtility {

  public static final String DATE_FORMAT_ISO8601 = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";
  public static final String DATE_FORMAT_RFC822 = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
  public static final String DATE_FORMAT_RFC5322 = "EEE, dd MMM yyyy HH:mm:ss z";
  public static final String DATE_FORMAT_RFC3339 = "yyyy-MM-dd HH:mm:ssXXX";
  public static final String DATE_FORMAT_URL = "yyyyMMdd'T'HHmmss.SSSZ";
  public static final String DATE_FORMAT_DATE_URL = "yyyyMMdd";
  public static final String DATE_FORMAT_TIME_URL = "HHmmss.SSS";
  public static final String DATE_FORMAT_ED137 = "yyyyMMdd'T'HHmmss.SSSXXX";
  public static final String DATE_FORMAT_DATE = "yyyy-MM-dd";
  public static final String DATE_FORMAT_TIME = "HH:mm:ss.SSS";

  /**
   * Each getter returns a new SimpleDateFormat because instances are not thread-safe. Callers may
   * change the time zone or leniency of the returned format without affecting other callers.
   */
  public static SimpleDateFormat getSdfISO8601() {
    return new SimpleDateFormat(DATE_FORMAT_ISO8601);
  }

  public static SimpleDateFormat getSdfRFC822() {
    return new SimpleDateFormat(DATE_FORMAT_RFC822);
  }

  public static SimpleDateFormat getSdfRFC5322() {
    return new SimpleDateFormat(DATE_FORMAT_RFC5322);
  }

  public static SimpleDateFormat getSdfRFC3339() {
    // "yyyy-MM-dd'T'HH:mm:ssXXX" including & excluding "T" is ISO8601,
    // excluding "T" is RFC3339
    return new SimpleDateFormat(DATE_FORMAT_RFC3339);
  }

  public static SimpleDateFormat getSdfURL() {
    return new SimpleDateFormat(DATE_FORMAT_URL);
  }

  public static SimpleDateFormat getSdfDateURL() {
    return new SimpleDateFormat(DATE_FORMAT_DATE_URL);
  }

  public static SimpleDateFormat getSdfTimeURL() {
    return new SimpleDateFormat(DATE_FORMAT_TIME_URL);
  }

  public static SimpleDateFormat getSdfED137() {
    return new SimpleDateFormat(DATE_FORMAT_ED137);
  }

  public static SimpleDateFormat getSdfDate() {
    return new SimpleDateFormat(DATE_FORMAT_DATE);
  }

  public static SimpleDateFormat getSdfTime() {
    return new SimpleDateFormat(DATE_FORMAT_TIME);
  }

  /**
   * Keeps the time of day and moves the date to 1 January 1970 in the default time zone. The
   * result's millisecond value is then an offset from local midnight of that day, not from the UTC
   * epoch.
   */
  public static Date getTimeOf(Date d) {
    Calendar ca = Calendar.getInstance();
    ca.setTime(d);
    ca.set(Calendar.YEAR, 1970);
    ca.set(Calendar.MONTH, 0);
    ca.set(Calendar.DAY_OF_MONTH, 1);
    return ca.getTime();
  }

  /**
   * Truncates to local midnight of the same day. The order of the steps does not matter, since
   * each set only stores a field and the time is recomputed once in getTime.
   */
  public static Date getDateOf(Date d) {
    Calendar ca = Calendar.getInstance();
    ca.setTime(d);
    ca.set(Calendar.MILLISECOND, 0);
    ca.set(Calendar.SECOND, 0);
    ca.set(Calendar.MINUTE, 0);
    ca.set(Calendar.HOUR, 0);
    ca.set(Calendar.AM_PM, 0);
    return ca.getTime();
  }

  /**
   * Returns a Calendar.DAY_OF_WEEK value, where SUNDAY is 1 and SATURDAY is 7, in the default time
   * zone.
   */
  public static int getDayOfWeekOf(Date d) {
    Calendar ca = Calendar.getInstance();
    ca.setTime(d);
    return ca.get(Calendar.DAY_OF_WEEK);
  }

  /**
   * Utility function to round up date/time value to nearest second and return as a new Date object.
   * 
   * @param date Date/time value
   * @return Rounded date/time value to nearest second; milliseconds are reset to 0.
   */
  public static Date roundUpDateTime(Date date) {
    // A value already on a whole second still moves up one second. The remainder is 0, so 1000 is
    // added: 5000 gives 6000 and 5001 gives 6000. For times before 1970, % gives a negative
    // remainder: -1500 gives -500, then -1000 + 500 = -500.
    long msTime = date.getTime();
    long remainder = msTime % 1000;
    msTime += 1000 - remainder;
    return new Date(msTime);
  }

  /**
   * Utility function to round down date/time value to nearest second and return as a new Date
   * object.
   * 
   * @param date Date/time value
   * @return Rounded date/time value to nearest second; milliseconds are reset to 0.
   */
  public static Date roundDownDateTime(Date date) {
    // For times before 1970 the remainder is negative, so subtracting it moves toward zero. For
    // example, -1500 gives -1000, not -2000.
    long msTime = date.getTime();
    long remainder = msTime % 1000;
    msTime -= remainder;
    return new Date(msTime);
  }

  /**
   * Utility function to round date/time value to nearest second and return as a new Date object.
   * 
   * @param date Date/time value
   * @return Rounded date/time value to nearest second; milliseconds are reset to 0.
   */
  public static Date roundDateTime(Date date) {
    // Half a second rounds up: 1500 gives 2000, and 1499 gives 1000.
    long msTime = date.getTime();
    long remainder = msTime % 1000;
    if (remainder >= 500) {
      // Round up to next seconds
      msTime += 1000 - remainder;
    } else {
      // Round down to this seconds
      msTime -= remainder;
    }
    return new Date(msTime);
  }

  /**
   * Utility function to round duration value to nearest second and return as a new Long object.
   * 
   * @param duration Duration value in milliseconds
   * @return Rounded time value in milliseconds
   */
  public static Long roundDuration(Long duration) {
    // Unlike roundUpDateTime, an exact multiple of 1000 is left as is. So 3000 stays 3000 and 3001
    // becomes 4000. A null duration throws NullPointerException when unboxed.
    long durationSec = duration;
    long remainder = duration % 1000;
    if (remainder != 0) {
      durationSec += (1000 - remainder);
    }
    return durationSec;
  }

  public static long daysInPeriod(Date startDate, Date endDate) {
    Calendar startCal = Calendar.getInstance();
    startCal.setTime(startDate);
    Calendar endCal = Calendar.getInstance();
    endCal.setTime(endDate);
    return daysInPeriod(startCal, endCal);
  }

  /**
   * The count is inclusive of both ends, and the order of the arguments does not matter. The same
   * day gives 1 and consecutive days give 2. The loop steps one day at a time, so long spans cost
   * one iteration per day.
   */
  public static long daysInPeriod(Calendar startDate, Calendar endDate) {
    Calendar sCal = (Calendar) startDate.clone();
    Calendar eCal = (Calendar) endDate.clone();
    long days = 1;

    // Clearing the time fields makes the comparison by calendar day only. Without this, a start
    // later in the day than the end would add an extra day.
    sCal.clear(Calendar.MILLISECOND);
    sCal.clear(Calendar.SECOND);
    sCal.clear(Calendar.MINUTE);
    sCal.set(Calendar.HOUR_OF_DAY, 0);
    eCal.clear(Calendar.MILLISECOND);
    eCal.clear(Calendar.SECOND);
    eCal.clear(Calendar.MINUTE);
    eCal.set(Calendar.HOUR_OF_DAY, 0);

    if (sCal.before(eCal)) {
      while (sCal.before(eCal)) {
        sCal.add(Calendar.DAY_OF_MONTH, 1);
        days++;
      }
    } else if (eCal.before(sCal)) {
      while (eCal.before(sCal)) {
        eCal.add(Calendar.DAY_OF_MONTH, 1);
        days++;
      }
    }
    return days;
  }

  public static long secondsInPeriod(Date startTime, Date endTime) {
    Calendar startCal = Calendar.getInstance();
    startCal.setTime(startTime);
    Calendar endCal = Calendar.getInstance();
    endCal.setTime(endTime);
    return secondsInPeriod(startCal, endCal);
  }

  /**
   * The count is inclusive in the same way, and the argument order is irrelevant. Equal times give
   * 1, and times 3 s apart give 4. There is one loop iteration per second, so hours-long spans are
   * slow.
   */
  public static long secondsInPeriod(Calendar startTime, Calendar endTime) {
    Calendar sCal = (Calendar) startTime.clone();
    Calendar eCal = (Calendar) endTime.clone();
    long secs = 1;

    // Milliseconds are dropped so that sub-second differences do not add a count.
    sCal.clear(Calendar.MILLISECOND);
    eCal.clear(Calendar.MILLISECOND);

    if (sCal.before(eCal)) {
      while (sCal.before(eCal)) {
        sCal.add(Calendar.SECOND, 1);
        secs++;
      }
    } else if (eCal.before(sCal)) {
      while (eCal.before(sCal)) {
        eCal.add(Calendar.SECOND, 1);
        secs++;
      }
    }
    return secs;
  }

  public static Date monthAfter(Date date) {
    Calendar dayAfterCal = Calendar.getInstance();
    dayAfterCal.setTime(date);
    dayAfterCal.add(Calendar.MONTH, 1);
    // With the day removed, the result is the last day of a one-month period. For example, 15 Jan
    // gives 14 Feb. From 31 Jan, add() first clamps to the end of February, then steps back one
    // day.
    dayAfterCal.add(Calendar.DAY_OF_MONTH, -1); // one day less to match the dates in month
    return dayAfterCal.getTime();
  }

  public static Date weekAfter(Date date) {
    Calendar dayAfterCal = Calendar.getInstance();
    dayAfterCal.setTime(date);
    dayAfterCal.add(Calendar.DAY_OF_MONTH, 7);
    return dayAfterCal.getTime();
  }

  public static Date fortnightAfter(Date date) {
    Calendar dayAfterCal = Calendar.getInstance();
    dayAfterCal.setTime(date);
    dayAfterCal.add(Calendar.DAY_OF_MONTH, 14);
    return dayAfterCal.getTime();
  }

  public static Date dayAfter(Date date) {
    Calendar dayAfterCal = Calendar.getInstance();
    dayAfterCal.setTime(date);
    dayAfterCal.add(Calendar.DAY_OF_MONTH, 1);
    return dayAfterCal.getTime();
  }

  public static Date daysAfter(Date date, int days) {
    Calendar dayAfterCal = Calendar.getInstance();
    dayAfterCal.setTime(date);
    dayAfterCal.add(Calendar.DAY_OF_MONTH, days);
    return dayAfterCal.getTime();
  }

  public static Date dayBefore(Date date) {
    Calendar dayBeforeCal = Calendar.getInstance();
    dayBeforeCal.setTime(date);
    dayBeforeCal.add(Calendar.DAY_OF_MONTH, -1);
    return dayBeforeCal.getTime();
  }

  public static Date daysBefore(Date date, int days) {
    Calendar dayBeforeCal = Calendar.getInstance();
    dayBeforeCal.setTime(date);
    dayBeforeCal.add(Calendar.DAY_OF_MONTH, -days);
    return dayBeforeCal.getTime();
  }

  public static Date secondAfter(Date date) {
    Calendar secAfterCal = Calendar.getInstance();
    secAfterCal.setTime(date);
    secAfterCal.add(Calendar.SECOND, 1);
    return secAfterCal.getTime();
  }

  public static Date secondsAfter(Date date, int seconds) {
    Calendar secAfterCal = Calendar.getInstance();
    secAfterCal.setTime(date);
    secAfterCal.add(Calendar.SECOND, seconds);
    return secAfterCal.getTime();
  }

  public static Date secondBefore(Date date) {
    Calendar secBeforeCal = Calendar.getInstance();
    secBeforeCal.setTime(date);
    secBeforeCal.add(Calendar.SECOND, -1);
    return secBeforeCal.getTime();
  }

  public static Date secondsBefore(Date date, int seconds) {
    Calendar secBeforeCal = Calendar.getInstance();
    secBeforeCal.setTime(date);
    secBeforeCal.add(Calendar.SECOND, -seconds);
    return secBeforeCal.getTime();
  }

  /**
   * Converts date derived from system or local time zone to Coordinated Universal Time (UTC).
   * 
   * @param localDate Date in system or local time zone.
   * @param tz Time zone of given local date.
   * @return Date in UTC
   */
  public static Date getUtcOf(Date localDate, TimeZone tz) {
    // A zone with zero offset and no daylight saving needs no shift, so the same Date instance is
    // returned.
    if (tz.getRawOffset() == 0 && !tz.useDaylightTime()) {
      // UTC and local time zones offset and UDS are both zero
      return localDate;
    }

    // A first estimate that subtracts only the raw offset. The daylight check below then decides
    // whether the daylight savings also apply.
    Date utcDate = new Date(localDate.getTime() - tz.getRawOffset());
    // Daylight saving is subtracted only if the instant still lies in daylight time after the
    // shift. This keeps instants next to a transition on the standard-time side.
    if (tz.inDaylightTime(utcDate)) {
      Date standardTime = new Date(utcDate.getTime() - tz.getDSTSavings());
      if (tz.inDaylightTime(standardTime)) {
        // local time zone is in standard time
        utcDate = standardTime;
      }
    }

    return utcDate;
  }

  /**
   * Converts date derived from system or local time zone to Coordinated Universal Time (UTC).
   * 
   * @param localeDate Date in system or local time zone.
   * @return Date in UTC
   */
  public static Date getUtcOf(Date localeDate) {
    TimeZone tz = TimeZone.getDefault();
    return getUtcOf(localeDate, tz);
  }

  /**
   * Converts date derived from Coordinated Universal Time (UTC) to system or local time zone.
   * 
   * @param utcDate Date in Coordinated Universal Time (UTC).
   * @param tz Time zone for expected localeDate
   * @return Date in local or system time zone
   */
  public static Date getLocalOf(Date utcDate, TimeZone tz) {
    if (tz.getRawOffset() == 0 && !tz.useDaylightTime()) {
      // UTC and local time zones offset and UDS are both zero
      return utcDate;
    }

    // Mirrors getUtcOf. The raw offset is added first, and the daylight savings are added only if
    // both the shifted instant and the further-shifted instant are in daylight time.
    Date localDate = new Date(utcDate.getTime() + tz.getRawOffset());
    if (tz.inDaylightTime(localDate)) {
      Date standardTime = new Date(localDate.getTime() + tz.getDSTSavings());
      if (tz.inDaylightTime(standardTime)) {
        // local time zone is in daylight saving time
        localDate = standardTime;
      }
    }
    return localDate;
  }

  public static List<String> getTimeZoneIds() {
    // This is a fixed-size view of the array. add and remove throw UnsupportedOperationException.
    return Arrays.asList(TimeZone.getAvailableIDs());
  }
}
