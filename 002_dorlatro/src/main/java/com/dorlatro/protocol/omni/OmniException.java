package com.dorlatro.protocol.omni;

/**
 * Base class for all exceptions thrown by the library.
 * 
 *
 */
public class OmniException extends Exception {

	/**
	 * Fixed serial ID keeps serialized instances compatible while the fields stay the same.
	 */
	private static final long serialVersionUID = -6741310130588705853L;

	/**
	 * Default constructor - requires a message parameter
	 * @param message
	 */
	public OmniException(String message) {
		super(message);
	}
	
	/**
	 * Constructor chaining this exception to its underlying cause.
	 * @param message
	 * @param cause
	 */
	public OmniException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructor chaining this exception to its underlying cause without specifying a message.
	 * @param cause
	 */
	public OmniException(Throwable cause) {
		super(cause);
	}
	
	@Override
	public String toString() {
		// Builds on Throwable's "class: message" text and appends the cause on a new tab-indented
		// line, so log output shows the whole chain.
		String s = super.toString();
		Throwable cause = this.getCause();
		if (cause != null) {
			s += " caused by:\n\t" + cause;
		}
		return s;
	}

}
