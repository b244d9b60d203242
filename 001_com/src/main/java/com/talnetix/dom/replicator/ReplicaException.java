/*
 * Checked exception for a replica that cannot be opened or cannot replicate a recording; it can
 * carry a message, a cause or both.
 */
package com.talnetix.dom.replicator;

public class ReplicaException extends Exception {

	private static final long serialVersionUID = -9153481945733622604L;
	
	public ReplicaException(String reason) {
        super(reason);
    }

    public ReplicaException(Exception e) {
        super(e);
    }
    
    public ReplicaException(String message, Throwable cause) {
        super(message, cause);
    }
}
