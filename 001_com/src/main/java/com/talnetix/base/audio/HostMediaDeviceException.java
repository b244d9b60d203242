package com.talnetix.base.audio;

/** Exception in the host media device */
public class HostMediaDeviceException extends Exception {

	private static final long serialVersionUID = -927634549293245L;

	/** Construct the host device exception. */
	public HostMediaDeviceException(String message) {
		super(message);
	}

	/** Construct the host device exception with cause. */
	public HostMediaDeviceException(String message, Throwable cause) {
		super(message, cause);
	}
	
	/** Construct the host device exception with no given message. */
	public HostMediaDeviceException(Throwable cause) {
		super(cause);
	}
	
	public String toString() {
		String s = super.toString();
		// The cause is appended so a logged exception shows the underlying failure too.
		Throwable cause = this.getCause();
		return cause == null ? s : s + " caused by:\n\t" + cause;
	}
}
