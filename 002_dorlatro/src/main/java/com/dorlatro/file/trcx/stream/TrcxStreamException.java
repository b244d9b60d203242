/*
 * An IOException subclass for stream errors, so it passes through any IOException throws clause.
 * Its four constructors pass their arguments straight to the matching IOException constructors.
 */
package com.dorlatro.file.trcx.stream;

import java.io.IOException;

public class TrcxStreamException extends IOException
{
    private static final long serialVersionUID = 6987887725932559514L;
    
    public TrcxStreamException()
    {
        super();
    }
    
    public TrcxStreamException(String message, Throwable cause)
    {
        super(message, cause);
    }
    
    public TrcxStreamException(String message)
    {
        super(message);
    }
    
    public TrcxStreamException(Throwable cause)
    {
        super(cause);
    }
}
