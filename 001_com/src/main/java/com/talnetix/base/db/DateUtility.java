package com.talnetix.base.db;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtility
{
    // yyyy.MM.dd
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat( "yyyy.MM.dd" );

    // HH:mm:ss
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat( "HH:mm:ss" );


    /**
     * Keeps only the time of day on 1970-01-01 in the local time zone, with milliseconds dropped.
     * Example: 2015.03.04 10:20:30.456 gives 1970.01.01 10:20:30.000.
     */
    public static Date getTimeOf( Date date )
    {
        // Get rid of the fractions or we can never perform an exact match time search!
        Date rondedDate = roundDownDateTime( date );

        Calendar calendar = Calendar.getInstance();
        calendar.setTime( rondedDate );
        calendar.set( Calendar.YEAR, 1970 );
        calendar.set( Calendar.MONTH, 0 );
        calendar.set( Calendar.DAY_OF_MONTH, 1 );

        return calendar.getTime();
    }


    /**
     * Keeps only the date at local midnight. HOUR and AM_PM are both cleared because HOUR alone is
     * the 12 hour field.
     */
    public static Date getDateOf( Date date )
    {
        Calendar calendar = Calendar.getInstance(); // local TZ
        calendar.setTime( date );
        calendar.set( Calendar.MILLISECOND, 0 );
        calendar.set( Calendar.SECOND, 0 );
        calendar.set( Calendar.MINUTE, 0 );
        calendar.set( Calendar.HOUR, 0 );
        calendar.set( Calendar.AM_PM, 0 );

        return calendar.getTime();
    }


    // Converts a local date in the given time zone to UTC, accounting for offset and DST
    public static Date getUtcOf( Date localDate, String timeZoneId )
    {
        // An unknown zone ID gives GMT, so the date then passes through unchanged.
        TimeZone tz = TimeZone.getTimeZone( timeZoneId );

        // Account for offset
        Date utcDate = new Date( localDate.getTime() - tz.getRawOffset() );

        // Got daylights saving?
        if ( tz.inDaylightTime(utcDate) )
        {
            // Account for possibile DST
            Date dstDate = new Date( utcDate.getTime() - tz.getDSTSavings() );

            // Check to make sure we have equivalent DST (no offset correction)
            if ( tz.inDaylightTime(dstDate) )
                utcDate = dstDate;
        }

        return utcDate;
    }


    public static Date getUtcOf( Date localDate )
    {
        // Use the default TZ
        TimeZone tz = TimeZone.getDefault();

        return DateUtility.getUtcOf( localDate, tz.getID() );
    }


    /**
     * Drops milliseconds, e.g. 1234567 ms becomes 1234000 ms. For dates before 1970 the remainder
     * is negative, so the value moves up, not down.
     */
    public static Date roundDownDateTime( Date dateTime )
    {
        long dateTimeMs = dateTime.getTime();
        long reminderMs = dateTimeMs % 1000;
        dateTimeMs = dateTimeMs - reminderMs;

        return new Date( dateTimeMs );
    }
}
