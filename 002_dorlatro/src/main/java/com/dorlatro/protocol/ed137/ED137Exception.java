/*
 * Checked exception for the ED-137 package; ED137XmlUtility rethrows JAXB and XML stream parsing
 * failures as this exception, keeping the original cause.
 */
package com.dorlatro.protocol.ed137;

public class ED137Exception extends Exception {
    private static final long serialVersionUID = -6678148534621654821L;

    public ED137Exception() {
    }

    public ED137Exception(final String message, final Throwable cause) {
        super(message, cause);
    }

    public ED137Exception(String message) {
        super(message);
    }

    public ED137Exception(Throwable cause) {
        super(cause);
    }
}
