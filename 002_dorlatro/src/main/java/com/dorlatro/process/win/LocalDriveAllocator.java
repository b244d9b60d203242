/*
 * Hands out free Windows drive letters from a fixed pool and takes them back, one caller at a
 * time. A single instance is built when the class loads, and it marks every letter that is a
 * file-system root at that moment as taken. getDrive scans the pool in list order. It flags any
 * letter that has since become a root and claims the first one left. returnDrive clears the flag
 * again, so a letter can be claimed again only after it is handed back.
 */
package com.dorlatro.process.win;

import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalDriveAllocator {	
	
	private static Logger logger = LoggerFactory.getLogger(LocalDriveAllocator.class);
	
	/**
	 * Built in the static initializer, so the startup root scan below runs once per class load.
	 */
	private static LocalDriveAllocator instance = new LocalDriveAllocator();
	
	/**
	 * Guards every inUse flag; getDrive and returnDrive both hold it while reading or changing
	 * flags.
	 */
	private Object requestLock;
	
	private List<Drive> drivesList;
	
	/**
	 * One pool entry: a two-character id such as "Z:" and whether it is claimed or found already
	 * taken.
	 */
	private class Drive {
		public String id;
		public boolean inUse;
		
		public Drive(String id) {
			this.id = id;
			this.inUse = false;
		}
	}
	
	private LocalDriveAllocator() {
		drivesList = new ArrayList<Drive>();
		
		// Order matters: getDrive claims the first free entry, so Z: goes out first and E: last.
		drivesList.add(new Drive("Z:"));
		drivesList.add(new Drive("Y:"));
		drivesList.add(new Drive("X:"));
		drivesList.add(new Drive("W:"));
		drivesList.add(new Drive("V:"));

		drivesList.add(new Drive("U:"));
		drivesList.add(new Drive("T:"));
		drivesList.add(new Drive("S:"));
		drivesList.add(new Drive("R:"));
		drivesList.add(new Drive("Q:"));

		drivesList.add(new Drive("P:"));
		drivesList.add(new Drive("O:"));
		drivesList.add(new Drive("N:"));
		drivesList.add(new Drive("M:"));
		drivesList.add(new Drive("L:"));

		drivesList.add(new Drive("K:"));
		drivesList.add(new Drive("J:"));
		drivesList.add(new Drive("I:"));
		drivesList.add(new Drive("H:"));
		drivesList.add(new Drive("G:"));

		drivesList.add(new Drive("F:"));
		drivesList.add(new Drive("E:"));
		
		requestLock = new Object();
		
		Iterable<Path> roots = FileSystems.getDefault().getRootDirectories();
		for (Path p : roots) {
			// A root such as "C:\" becomes "C:", the form the ids use; the match below is
			// case-sensitive.
			String drive = p.toString().substring(0, 2);
			for (Drive d : drivesList) {
				if (d.id.compareTo(drive) == 0) {
					if (logger.isDebugEnabled()) {
						logger.debug("Excluding system drive " + d.id + " - already in use");
					}
					d.inUse = true;
					break;
				}
			}
		}
	}
	
	/**
	 * Reads the current roots, not the startup ones, so a letter mapped after construction is
	 * still seen as taken.
	 */
	private boolean isDriveInUse(Drive d) {
		Iterable<Path> roots = FileSystems.getDefault().getRootDirectories();
		for (Path p : roots) {
			String drive = p.toString().substring(0, 2);
			if (drive.compareTo(d.id) == 0) {
				return true;
			}
		}
		
		return false;
	}
	
	public static LocalDriveAllocator getInstance() {
		return instance;
	}
	
	/**
	 * Returns the first free id, e.g. "Z:" on the first call and "Y:" on the next if neither is a
	 * root, or null once every entry is flagged.
	 */
	public String getDrive() {
		String driveId = null;
		synchronized (requestLock) {
			for (Drive d : drivesList) {
				if (!d.inUse) {
					if (isDriveInUse(d)) {
						if (logger.isDebugEnabled()) {
							logger.debug("Excluding system drive " + d.id + " - already in use");
						}
						// A letter found taken here stays flagged until returnDrive is called for
						// it.
						d.inUse = true;
						continue;
					}
					d.inUse = true;
					if (logger.isDebugEnabled()) {
						logger.debug("System drive " + d.id + " now in use");
					}
					driveId = d.id;
					break;
				}
			}
		}
		
		return driveId;
	}
	
	/**
	 * Clears the flag on an exact id match; a string not in the pool changes nothing.
	 */
	public void returnDrive(String drive) {
		synchronized (requestLock) {
			for (Drive d : drivesList) {
				if (d.id.compareTo(drive) == 0) {
					d.inUse = false;
					if (logger.isDebugEnabled()) {
						logger.debug("System drive " + d.id + " now free");
					}
					break;
				}
			}
		}
	}
}
