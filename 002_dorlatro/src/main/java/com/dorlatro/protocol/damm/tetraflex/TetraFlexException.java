/*
 * Checked exception thrown by the TetraFlex packet parsers for short buffers, unknown action or
 * release codes and failed field reads, optionally carrying the underlying cause.
 */
package com.dorlatro.protocol.damm.tetraflex;

/**
 * Exception related to the processing of TetraFlex data.
 */
public class TetraFlexException extends Exception {

    private static final long serialVersionUID = 8477114684332395464L;

    public TetraFlexException(String message) {
        super(message);
    }

    public TetraFlexException(String message, Throwable cause) {
        super(message, cause);
    }

    public TetraFlexException(Throwable cause) {
        super(cause);
    }
    
    
    
}
