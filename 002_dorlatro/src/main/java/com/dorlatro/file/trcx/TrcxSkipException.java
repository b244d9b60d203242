/*
 * An IOException subtype with the usual four constructors. The metadata utility catches it from
 * packet reads and moves on to the next packet instead of aborting.
 */
package com.dorlatro.file.trcx;

import java.io.IOException;

public class TrcxSkipException extends IOException {

	private static final long serialVersionUID = -6612399691204193639L;

	public TrcxSkipException() {
		super ();
	}

	public TrcxSkipException(String message, Throwable cause) {
		super (message, cause);
	}

	public TrcxSkipException(String message) {
		super (message);
	}

	public TrcxSkipException(Throwable cause) {
		super (cause);
	}

}
