/*
 * A separate IOException subtype, so code such as TrcDumpUtility can catch it on its own or let it
 * fall under IOException; its four constructors mirror IOException's.
 */
package com.dorlatro.file.trc;

import java.io.IOException;

public class TrcChecksumException
    extends IOException
{
    private static final long serialVersionUID = 3511540774404542755L;

    public TrcChecksumException()
    {
        super();
    }

    public TrcChecksumException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public TrcChecksumException(String message)
    {
        super(message);
    }

    public TrcChecksumException(Throwable cause)
    {
        super(cause);
    }
}
