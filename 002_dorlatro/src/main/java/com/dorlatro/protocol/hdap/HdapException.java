/*
 * Checked exception for the hdap package whose toString also prints the cause.
 */
package com.dorlatro.protocol.hdap;

public class HdapException extends Exception {
    private static final long serialVersionUID = 4947704844000511393L;

    public HdapException(final String message) {
        super(message);
    }

    public HdapException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public HdapException(final Throwable cause) {
        super(cause);
    }

    @Override
    public String toString() {
        String msg = super.toString();
        Throwable th = this.getCause();
        
        if (th != null) {
            // For example, a cause of IOException "x" adds " caused by:", a newline, a tab and
            // then "java.io.IOException: x".
            msg = msg + " caused by:\n\t" + th;
        }
        
        return msg;
    }
}
