/*
 * Checked IOException that TrcxFilePacket.read throws when the stored CRC differs from one
 * recomputed over the packet's mark, header and data.
 */
package com.dorlatro.file.trcx;

import java.io.IOException;

public class TrcxChecksumException extends IOException {
	private static final long serialVersionUID = -4325666123058066046L;

	public TrcxChecksumException() {
		super();
	}
	
	public TrcxChecksumException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public TrcxChecksumException(String message) {
		super(message);
	}
	
	public TrcxChecksumException(Throwable cause) {
		super(cause);
	}	
}
