/*
 * Checked exception carrying a message when a collector cannot be set up.
 */
package org.brinelio.collector;

public class CollectorInitializeException extends Exception {
	private static final long serialVersionUID = 7529246237417017436L;
	public CollectorInitializeException(String msg) {
		super(msg);
	}
}
