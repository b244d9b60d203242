/*
 * Names one capture file by its path and reads the session, source, time stamp and extension back
 * out of that file name through CfsUtility. The key-based constructor builds the name inside the
 * folder, and the path-based one takes an existing file as it is.
 */
package com.dorlatro.cfs;

import java.nio.file.Path;

public class CfsCapture {
	
	private CfsFolder folder;
	private Path path;
	
	protected CfsCapture(CfsFolder folder, String sessionId, String sourceId, long timeStamp, String fileExtension) {
		this.folder = folder;
		this.path = folder.getPath().resolve(CfsUtility.getCaptureName(sessionId, sourceId, timeStamp, fileExtension));
	}
	
	protected CfsCapture(CfsFolder folder, Path capturePath) {
		this.folder = folder;
		this.path = capturePath;
	}
	
	public CfsFolder getFolder() {
		return folder;
	}
	
	public Path getPath() {
		return path;
	}
	
	public String getSessionId() {
		return CfsUtility.getSessionId(path.getFileName().toString());
	}

	public String getSourceId() {
		return CfsUtility.getSourceId(path.getFileName().toString());
	}

	public long getTimeStamp() {
		return CfsUtility.getTimeStamp(path.getFileName().toString());
	}

	public String getExtension() {
		return CfsUtility.getExtension(path.getFileName().toString());
	}
}
