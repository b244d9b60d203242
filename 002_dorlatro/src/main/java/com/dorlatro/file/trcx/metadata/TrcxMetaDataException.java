/*
 * An IOException subtype the metadata classes throw for XML conversion failures and for files
 * whose metadata stream cannot be updated.
 */
package com.dorlatro.file.trcx.metadata;

import java.io.IOException;

public class TrcxMetaDataException extends IOException {

	private static final long serialVersionUID = 7599563337139118262L;

	public TrcxMetaDataException() {
		super ();
	}

	public TrcxMetaDataException(String message, Throwable cause) {
		super (message, cause);
	}

	public TrcxMetaDataException(String message) {
		super (message);
	}

	public TrcxMetaDataException(Throwable cause) {
		super (cause);
	}

}
