/*
 * Maps capture keys onto day folders inside one bucket directory and reports the space of the file
 * store that holds it. add creates the day folder when it is missing, while get and remove return
 * null when it does not exist.
 */
package com.dorlatro.cfs;

import com.dorlatro.util.FileUtility;

import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;

public class CfsBucket {
	
	private Cfs store;
	private Path path;

	private CfsFolder getFolder(long timeStamp, boolean createDirs) throws IOException {
		if (timeStamp <= 0) {
			throw new IllegalArgumentException("Time stamp must be > 0");
		}
		// One folder per day
		long midNight = timeStamp - (timeStamp % 86400000L);
		// Folder names are the time stamp rounded down to a multiple of 86,400,000; e.g.
		// 90,000,000 leaves a remainder of 3,600,000 and lands in folder 86400000.
		Path folderPath = path.resolve("" + midNight);
		if (!Files.exists(folderPath, LinkOption.NOFOLLOW_LINKS)) {
			if (!createDirs) {
				return null;
			}
			FileUtility.createDirs(folderPath);
		}
		return new CfsFolder(this, folderPath);
	}
	
	protected CfsBucket(Cfs store, Path bucketPath) throws IOException {
		this.store = store;
		this.path = bucketPath;
	}
	
	public Cfs getStore() {
		return store;
	}
	
	public Path getPath() {
		return path;
	}
	
	public long getTotalSpace() throws IOException {
		FileStore fileStore = Files.getFileStore(path);
		return fileStore.getTotalSpace();
	}

	public long getFreeSpace() throws IOException {
		FileStore fileStore = Files.getFileStore(path);
		// Reports unallocated space, which can be more than this process is allowed to use.
		return fileStore.getUnallocatedSpace();
	}

	public CfsCapture add(String sessionId, String sourceId, long timeStamp, String fileExtension) throws IOException {
		CfsFolder folder = getFolder(timeStamp, true);
		return folder.add(sessionId, sourceId, timeStamp, fileExtension);
	}

	public CfsCapture add(String sessionId, String sourceId, long timeStamp, Path mediaPath) throws IOException {
		CfsFolder folder = getFolder(timeStamp, true);
		return folder.add(sessionId, sourceId, timeStamp, mediaPath);
	}

	/**
	 * Any IOException becomes null, so callers see a miss; a time stamp at or below 0 still throws
	 * IllegalArgumentException.
	 */
	public CfsCapture get(String sessionId, String sourceId, long timeStamp, String fileExtension) {
		try {
			CfsFolder folder = getFolder(timeStamp, false);
			return folder == null ? null : folder.get(sessionId, sourceId, timeStamp, fileExtension);
		} catch (IOException e) {
			return null;
		}
	}

	public CfsCapture remove(String sessionId, String sourceId, long timeStamp, String fileExtension) throws IOException {
		CfsFolder folder = getFolder(timeStamp, false);
		if (folder == null) {
			return null;
		}
		CfsCapture capture = folder.remove(sessionId, sourceId, timeStamp, fileExtension);
		if (capture == null) {
			return null;
		}
		// Runs only after a capture was actually deleted.
		FileUtility.deleteEmptyDirs(folder.getPath(), path);
		return capture;
	}

	public void clean() throws IOException {
		FileUtility.cleanDir(path);
	}

}
