/*
 * Checked exception carrying either a message or a wrapped exception.
 */
package com.talnetix.dom.replicator;

public class ReplicatorException extends Exception {

	private static final long serialVersionUID = 4256793320311975001L;

	public ReplicatorException(String reason) {
        super(reason);
    }

    public ReplicatorException(Exception e) {
        super(e);
    }
}
