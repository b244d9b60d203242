/*
 * Stand-in for JDIC (JDesktop Integration Components, org.jdesktop.jdic), which no registry serves.
 * Only the members the project calls; the desktop work is handed on to java.awt.Desktop.
 */
package org.jdesktop.jdic.desktop;

/**
 * Thrown when the desktop cannot open a browser or a mail client for the request.
 */
public class DesktopException extends Exception
{
    public DesktopException(String msg)
    {
        super(msg);
    }

    public DesktopException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
