package com.talnetix.base.db;

import java.util.Date;

/*
    Holds a composite Date and Extension
*/

public class ExtensionDateDTO implements Comparable
{
    private Date date;
    private String extension;


    public ExtensionDateDTO( Date date, String extension )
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


    @Override
    public int compareTo( Object o )
    {
        // A null extension sorts before any non-null one; if both are null they count as
        // equal and the dates decide. Dates must not be null.
        ExtensionDateDTO dto = (ExtensionDateDTO)o;

        // Extension has precedence over date
        int r = 0;
        if ( (this.extension != null) && (dto.getExtension() != null) )
                r = (this.extension).compareTo( dto.getExtension() );
        else
        if ( this.extension != null )
                r = 1;
        else
        if ( dto.getExtension() != null )
                r = -1;

        if ( r == 0 )
        {
            // Extension values are the same, compare the date(s)
            if ( this.date.getTime() < dto.getDate().getTime() )
                r = -1;
            else
            if ( this.date.getTime() == dto.getDate().getTime() )
                r = 0;
            else
                r = 1;
        }

        return r;
    }
}
