/*
 * Checked exception for Acom failures; AcomXmlUtility.fromXml wraps every JAXBException in one,
 * keeping it as the cause.
 */
package com.dorlatro.protocol.acom;

public class AcomException extends Exception {

    private static final long serialVersionUID = -4523275015475645443L;

    public AcomException() {
        super();
    }

    public AcomException(String message, Throwable cause) {
        super(message, cause);
    }

    public AcomException(String message) {
        super(message);
    }

    public AcomException(Throwable cause) {
        super(cause);
    }

    
}
