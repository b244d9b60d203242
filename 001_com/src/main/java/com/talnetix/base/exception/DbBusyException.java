package com.talnetix.base.exception;

/**
 * Thrown when the recordings database cannot be used because a long job holds it. The reason type
 * says which job: 0 archiving, 1 rebuilding, 3 housekeeping.
 */
public class DbBusyException extends Exception {

	private static final long serialVersionUID = 1L;

	private int reasonType;

	public DbBusyException(String message, int reasonType) {
		super(message);
		this.reasonType = reasonType;
	}

	public int getReasonType() {
		return reasonType;
	}
}
