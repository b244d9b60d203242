/*
 * Builds, looks up, copies in and deletes capture files within one day folder. Each keyed method
 * first checks the session ID, source ID and time stamp. It throws IllegalArgumentException on a
 * null ID or a time stamp at or below 0, then derives the capture path from the key.
 */
package com.dorlatro.cfs;

import com.dorlatro.util.FileUtility;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;

public class CfsFolder {
	
	private CfsBucket bucket;
	private Path path;

	protected CfsFolder(CfsBucket bucket, Path folderPath) {
		this.bucket = bucket;
		this.path = folderPath;
	}
	
	public CfsBucket getBucket() {
		return bucket;
	}
	
	public Path getPath() {
		return path;
	}

	/**
	 * Only computes the capture path; no file is created, so the caller must write to the returned
	 * path.
	 */
	public CfsCapture add(String sessionId, String sourceId, long timeStamp, String fileExtension) throws IOException {
		if (sessionId == null) {
			throw new IllegalArgumentException("Specify session ID");
		}
		if (sourceId == null) {
			throw new IllegalArgumentException("Specify source ID");
		}
		if (timeStamp <= 0) {
			throw new IllegalArgumentException("Time stamp must be > 0");
		}
		return new CfsCapture(this, sessionId, sourceId, timeStamp, fileExtension);
	}

	public CfsCapture add(String sessionId, String sourceId, long timeStamp, Path mediaPath) throws IOException {
		if (sessionId == null) {
			throw new IllegalArgumentException("Specify session ID");
		}
		if (sourceId == null) {
			throw new IllegalArgumentException("Specify source ID");
		}
		if (timeStamp <= 0) {
			throw new IllegalArgumentException("Time stamp must be > 0");
		}
		if (mediaPath == null) {
			throw new IllegalArgumentException("Specify media path");
		}
		// The existence check does not follow links but isDirectory below does, so a link to a
		// directory is rejected while a link to a file is accepted.
		if (!Files.exists(mediaPath, LinkOption.NOFOLLOW_LINKS)) {
			throw new IllegalArgumentException("Cannot access: " + mediaPath.toString());
		}
		if (Files.isDirectory(mediaPath)) {
			throw new IllegalArgumentException("Not a file: " + mediaPath.toString());
		}
		// The stored capture takes its extension from the media file, since this overload has no
		// extension parameter.
		CfsCapture capture = new CfsCapture(this, sessionId, sourceId, timeStamp, FileUtility.getExtension(mediaPath));
		FileUtility.copyFileToFile(mediaPath, capture.getPath());
		return capture;
	}

	public CfsCapture get(String sessionId, String sourceId, long timeStamp, String fileExtension) {
		if (sessionId == null) {
			throw new IllegalArgumentException("Specify session ID");
		}
		if (sourceId == null) {
			throw new IllegalArgumentException("Specify source ID");
		}
		if (timeStamp <= 0) {
			throw new IllegalArgumentException("Time stamp must be > 0");
		}
		CfsCapture capture = new CfsCapture(this, sessionId, sourceId, timeStamp, fileExtension);
		// Existence is tested without following links, so a link whose target is gone still counts
		// as a hit.
		return Files.exists(capture.getPath(), LinkOption.NOFOLLOW_LINKS) ? capture : null;
	}

	public CfsCapture remove(String sessionId, String sourceId, long timeStamp, String fileExtension) throws IOException {
		if (sessionId == null) {
			throw new IllegalArgumentException("Specify session ID");
		}
		if (sourceId == null) {
			throw new IllegalArgumentException("Specify source ID");
		}
		if (timeStamp <= 0) {
			throw new IllegalArgumentException("Time stamp must be > 0");
		}
		CfsCapture capture = new CfsCapture(this, sessionId, sourceId, timeStamp, fileExtension);
		if (!Files.exists(capture.getPath(), LinkOption.NOFOLLOW_LINKS)) {
			return null;
		}
		FileUtility.deleteFile(capture.getPath());
		// The returned capture names a path that no longer exists; only its key fields stay
		// useful.
		return capture;
	}
	
	public void clean() throws IOException {
		FileUtility.cleanDir(path);
	}
	
}
