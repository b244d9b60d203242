/*
 * Checked IOException that TrcxFileWriter.addPacket throws when a packet's time is earlier than
 * the last flushed position, or when buffering fails.
 */
package com.dorlatro.file.trcx;

import java.io.IOException;

public class TrcxOrdinalException extends IOException {
	private static final long serialVersionUID = -854925106110143398L;

	public TrcxOrdinalException() {
		super();
	}
	
	public TrcxOrdinalException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public TrcxOrdinalException(String message) {
		super(message);
	}
	
	public TrcxOrdinalException(Throwable cause) {
		super(cause);
	}	
}
