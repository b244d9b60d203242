package com.dorlatro.ipc;

/**
 * An IPC exception.
 * 
 */
public class IpcException
    extends Exception
{
    /**
     * Fixed so the serialized form stays compatible across builds.
     */
    private static final long serialVersionUID = 3341610084367846011L;
    
    /**
     * Default no-argument constructor for an IPC exception.
     */
    public IpcException()
    {
    }
    
    /**
     * Constructor for an IPC exception using a detail message and a 
     * nested throwable.
     * 
     * @param message a textual detail message for the exception
     * @param cause the nested throw that caused the exception to be thrown
     */
    public IpcException (
        String message, 
        Throwable cause
    )
    {
        // Wraps the lower-level cause so callers of open() see one checked exception type.
        super( message, cause );
    }

    /**
     * Constructor for an IPC exception using a detail message.
     * 
     * @param message a textual detail message for the exception
     */
    public IpcException ( String message )
    {
        super( message );
    }

    /**
     * Constructor for an IPC exception with a nested throwable.
     * 
     * @param cause the nested throw that caused the exception to be thrown
     */
    public IpcException ( Throwable cause )
    {
        // The detail message is taken from the cause.
        super( cause );
    }

}
