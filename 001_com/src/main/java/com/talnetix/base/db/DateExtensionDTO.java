/*
 * Pairs a date with an optional extension string and orders pairs by date first, then extension.
 */
package com.talnetix.base.db;

import java.util.Date;

/*
    Holds a composite Date and Extension
*/

public class DateExtensionDTO implements Comparable
{
    private Date date;
    private String extension;


    public DateExtensionDTO( Date date, String extension )
    {
        this.date = date;
        this.extension = extension;
    }


    public Date getDate()
    {
        return date;
    }


    public void setDate( Date date )
    {
        this.date = date;
    }


    public String getExtension()
    {
        return extension;
    }


    public void setExtension( String extension )
    {
        this.extension = extension;
    }


    /**
     * Ties on date fall to the extension: two nulls are equal, a null extension sorts before any
     * non-null one, otherwise String order applies; same date with null against "a" gives -1.
     * Neither date may be null, and o must be a DateExtensionDTO or the cast throws
     * ClassCastException.
     */
    @Override
    public int compareTo( Object o )
    {
        DateExtensionDTO dto = (DateExtensionDTO)o;

        // Date has precedence over extension
        int r = (this.date).compareTo( dto.getDate() );
        if ( r == 0 )
        {
            // Date values are the same, compare the extension(s)
            if ( (this.extension == null) && (dto.getExtension() == null) )
                r = 0;
            else
            if ( (this.extension != null) && (dto.getExtension() != null) )
                r = this.extension.compareTo( dto.getExtension() );
            else
            if ( (this.extension == null) && (dto.getExtension() != null) )
                r = -1;
            else
               r = 1;
        }

        return r;
    }
}
