/*
 * Checked exception for provider failures; when a cause is set, toString adds it after the
 * exception's own text.
 */
package com.talnetix.dom.oam;

/**
 * An exception class to handle Exceptions from the providers.
 *
 */
public class OAMProviderException extends Exception {
  
	private static final long serialVersionUID = -927634549291212L;


	public OAMProviderException(String message) {
		super(message);
	}

	public OAMProviderException(String message, Throwable cause) {
		super(message, cause);
	}

	public OAMProviderException(Throwable cause) {
		super(cause);
	}

	public String toString() {
		String s = super.toString();
		Throwable cause = getCause();
		// With a cause, the result is this exception's text, then " caused by:", a newline, a tab
		// and the cause's toString.
		return (cause == null) ? s : s + " caused by:\n\t" + cause;
	}

}
