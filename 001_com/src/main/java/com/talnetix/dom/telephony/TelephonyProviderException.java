package com.talnetix.dom.telephony;

/**
 * Telephony Provider Exception.
 *
 */

public class TelephonyProviderException extends Exception {
    private static final long serialVersionUID = -927634549291211L;

    /**
     * Constructor
     */
    public TelephonyProviderException(String s) {
        super(s);
    }

    /**
     * Constructor
     */
    public TelephonyProviderException(String s, Throwable cause) {
        super(s, cause);
    }

    /**
     * Constructor
     */
    public TelephonyProviderException(Throwable cause) {
        super(cause);
    }

    /**
     * Return string representation of the object
     *
     * @return Returns a string representation of the object
     */
    public String toString() {
        String msg = super.toString();
        Throwable t = getCause();
        // When there is no cause this is plain Throwable.toString(); otherwise the cause's own
        // toString follows on a new tab-indented line.
        return t == null ? msg : msg + " caused by:\n\t" + t;
    }
}
