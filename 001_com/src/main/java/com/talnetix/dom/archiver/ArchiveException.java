/*
 * Checked exception reporting an archive failure, built either from a reason text or by wrapping
 * another exception as its cause.
 */
package com.talnetix.dom.archiver;

/**
 * Exception thrown by the <code>Archiver</code>.
 */
public class ArchiveException extends Exception
{
	/** For serialisation */
    private static final long serialVersionUID = -5563215497611415250L;

    public ArchiveException (String reason)
    {
    	super (reason);
    }
    
    /**
     * The wrapped exception becomes the cause, and its toString() becomes this exception's
     * message.
     */
    public ArchiveException (Exception e)
    {
    	super (e);
    }
}
