/*
 * Checked exception for failures in RTP event parsing and buffer reads; its string form appends
 * any cause on an indented new line.
 */
package com.dorlatro.protocol.rtp;

/**
 * Exception thrown to indicate problems with RTP processing.
 */
public class RtpException extends Exception {
    private static final long serialVersionUID = -927634549291212L;

	public RtpException(String message) {
        super(message);
    }

    public RtpException(String message, Throwable cause) {
        super(message, cause);
    }

    public RtpException(Throwable cause) {
        super(cause);
    }

    @Override
    public String toString() {
        String s = super.toString();
        Throwable cause = getCause();
        // With no cause, the plain Throwable text is returned unchanged.
        return (cause == null) ? s : s + " caused by:\n\t" + cause;
    }
}
