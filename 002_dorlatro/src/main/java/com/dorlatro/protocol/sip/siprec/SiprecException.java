/*
 * Checked exception that SiprecOrmUtility throws when metadata refers to an unknown group, session
 * or participant, or lacks a required time.
 */
package com.dorlatro.protocol.sip.siprec;

public class SiprecException extends Exception {

    private static final long serialVersionUID = -8584146341428305235L;

    public SiprecException() {
    }

    public SiprecException(String message, Throwable cause) {
        super(message, cause);
    }

    public SiprecException(String message) {
        super(message);
    }

    public SiprecException(Throwable cause) {
        super(cause);
    }
}
