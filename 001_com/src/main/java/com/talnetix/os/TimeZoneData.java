/*
 * Pairs a time zone identifier with a description and orders instances by identifier, so
 * collections of them can be sorted.
 */
package com.talnetix.os;

public class TimeZoneData
    implements Comparable
{
    String timezone;
    String description;

    public TimeZoneData(String timezone_, String description_)
    {
        this.timezone    = timezone_;
        this.description = description_;
    }

    /**
     * Only the identifier is compared, so two entries with the same identifier compare as 0
     * whatever their descriptions; any other object type gives -1.
     */
    public int compareTo( Object object )
    {
        if( object instanceof TimeZoneData )
        {
            TimeZoneData tzd = ( TimeZoneData )object;
            return this.timezone.compareTo( tzd.getTimeZone() );
        }

        return -1;
    }

    public String getTimeZone()
    {
        return this.timezone;
    }

    public String getDescription()
    {
        return this.description;
    }

    public String toString()
    {
        return "{ name=" + this.timezone + ", description=" + this.description + " }";
    }
}
