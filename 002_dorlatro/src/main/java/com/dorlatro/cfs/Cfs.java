/*
 * Spreads captures over one or more bucket directories and treats them as a single store. New
 * captures go to buckets in round-robin order through getBucket, and rollBackBucket undoes that
 * step when the add fails. Lookups and removals try every bucket in list order and stop at the
 * first hit. walk drives a CfsVisitor over each bucket through Files.walkFileTree, and the space
 * figures are sums over all buckets.
 */
package com.dorlatro.cfs;

import com.dorlatro.util.FileUtility;

import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class Cfs {

	/**
	 * Holds at least one bucket once either constructor returns, in the order the directories were
	 * given.
	 */
	private List<CfsBucket> bucketList;
	/**
	 * Index of the bucket picked by the last add; it starts at -1 so the first add picks index 0.
	 */
	private int bucketListIdx;
	
	/**
	 * Steps the index before returning it, so with three buckets successive adds go to 0, 1, 2, 0
	 * and so on; a single bucket is returned without touching the index.
	 */
	private CfsBucket getBucket() {
		if (bucketList.size() == 1) {
			return bucketList.get(0);
		}
		bucketListIdx++;
		if (bucketListIdx >= bucketList.size()) {
			bucketListIdx = 0;
		}
		return bucketList.get(bucketListIdx);
	}
	
	/**
	 * Moves the index back one place, wrapping from 0 to the last bucket, so the next add lands on
	 * the bucket that just failed; e.g. a failure on index 1 sets it to 0, and the next getBucket
	 * returns 1 again.
	 */
	private void rollBackBucket() {
		if (bucketList.size() > 1) {
			bucketListIdx--;
			if (bucketListIdx < 0) {
				bucketListIdx = bucketList.size() - 1;
			}
		}
	}
	
	public Cfs(String[] bucketDirs) throws IOException {
		if ((bucketDirs == null) || (bucketDirs.length <= 0)) {
			throw new IllegalArgumentException("Specify bucket directories");
		}
		
		bucketList = new ArrayList<CfsBucket>(bucketDirs.length);
		for (String dir : bucketDirs) {
			if (dir == null) {
				throw new IllegalArgumentException("Specify bucket directory");
			}
			Path path = Paths.get(dir);
			if (!Files.exists(path, LinkOption.NOFOLLOW_LINKS)) {
				throw new IllegalArgumentException("Cannot access: " + path.toString());
			}
			if (!Files.isDirectory(path)) {
				throw new IllegalArgumentException("Not a directory: " + path.toString());
			}
			bucketList.add(new CfsBucket(this, path));
		}
		bucketListIdx = -1;
	}
	
	public Cfs(Path[] bucketPaths) throws IOException {
		if ((bucketPaths == null) || (bucketPaths.length <= 0)) {
			throw new IllegalArgumentException("Specify bucket directories");
		}
		
		bucketList = new ArrayList<CfsBucket>(bucketPaths.length);
		for (Path path : bucketPaths) {
			if (path == null) {
				throw new IllegalArgumentException("Specify bucket directory");
			}
			if (!Files.exists(path, LinkOption.NOFOLLOW_LINKS)) {
				throw new IllegalArgumentException("Cannot access: " + path.toString());
			}
			if (!Files.isDirectory(path)) {
				throw new IllegalArgumentException("Not a directory: " + path.toString());
			}
			bucketList.add(new CfsBucket(this, path));
		}
		bucketListIdx = -1;
	}
	
	public CfsCapture add(String sessionId, String sourceId, long timeStamp, String fileExtension) throws IOException {
		CfsBucket bucket = getBucket();
		try {
			return bucket.add(sessionId, sourceId, timeStamp, fileExtension);
		} catch (IOException e) {
			rollBackBucket();
			throw e;
		}
	}
	
	public CfsCapture add(String sessionId, String sourceId, long timeStamp, Path mediaPath) throws IOException {
		CfsBucket bucket = getBucket();
		try {
			return bucket.add(sessionId, sourceId, timeStamp, mediaPath);
		} catch (IOException e) {
			rollBackBucket();
			throw e;
		}
	}
	
	/**
	 * Copies the capture's file into the next bucket in turn, keyed by the session, source and
	 * time stamp parsed from its file name.
	 */
	public CfsCapture add(CfsCapture capture) throws IOException {
		return add(capture.getSessionId(), capture.getSourceId(), capture.getTimeStamp(), capture.getPath());
	}
	
	/**
	 * Buckets are searched in list order, so if the same key exists in several buckets the
	 * earliest one wins.
	 */
	public CfsCapture get(String sessionId, String sourceId, long timeStamp, String fileExtension) {
		for (CfsBucket bucket : bucketList) {
			CfsCapture capture = bucket.get(sessionId, sourceId, timeStamp, fileExtension);
			if (capture != null) {
				return capture;
			}
		}
		return null;
	}
	
	public CfsCapture remove(String sessionId, String sourceId, long timeStamp, String fileExtension) throws IOException {
		for (CfsBucket bucket : bucketList) {
			CfsCapture capture = bucket.remove(sessionId, sourceId, timeStamp, fileExtension);
			if (capture != null) {
				return capture;
			}
		}
		return null;
	}
	
	public CfsCapture remove(CfsCapture capture) throws IOException {
		String ext = FileUtility.getExtension(capture.getPath());
		return remove(capture.getSessionId(), capture.getSourceId(), capture.getTimeStamp(), ext);
	}
	
	/**
	 * Skipping a bucket at preVisitBucket leaves the rest of the walk running, while stopping at
	 * postVisitBucket ends it, whether or not walkFileTree threw.
	 */
	public void walk(CfsVisitor visitor) throws IOException {
		if (visitor == null) {
			throw new IllegalArgumentException("Specify a visitor");
		}

		for (CfsBucket bucket : bucketList) {
			if (visitor.preVisitBucket(bucket) != FileVisitResult.CONTINUE) {
				continue;
			}
			CfsFileVisitorVisitor cv = new CfsFileVisitorVisitor(visitor, bucket);
			try {
				Files.walkFileTree(bucket.getPath(),
						EnumSet.noneOf(FileVisitOption.class),
						2, /*bucket -> folders -> captures*/ 
						cv);
			} catch (IOException e) {
				if (visitor.postVisitBucket(bucket, e) != FileVisitResult.CONTINUE) {
					return;
				}
				continue;
			}
			if (visitor.postVisitBucket(bucket, null) != FileVisitResult.CONTINUE) {
				break;
			}
		}
	}
	
	public void clean() throws IOException {
		for (CfsBucket bucket : bucketList) {
			bucket.clean();
		}
	}
	
	public long getTotalSpace() throws IOException {
		long totalSpace = 0;
		for (CfsBucket bucket : bucketList) {
			totalSpace += bucket.getTotalSpace();
		}
		return totalSpace;
	}

	/**
	 * Adds each bucket's file store figures, so buckets sharing one store count it once per
	 * bucket.
	 */
	public long getFreeSpace() throws IOException {
		long freeSpace = 0;
		for (CfsBucket bucket : bucketList) {
			freeSpace += bucket.getFreeSpace();
		}
		return freeSpace;
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("CFS [");
		for (CfsBucket bucket : bucketList) {
			sb.append(bucket.getPath().toAbsolutePath().toString());
			sb.append(',');
		}
		// Overwrites the trailing comma with the closing bracket; the constructors guarantee at
		// least one bucket, so a comma is always there.
		sb.setCharAt(sb.length()-1, ']');
		return sb.toString();
	}
}
