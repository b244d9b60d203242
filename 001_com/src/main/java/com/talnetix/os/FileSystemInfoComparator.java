/*
 * Orders FileSystemInfo objects by their mount point strings, for example when sorting.
 */
package com.talnetix.os;

import java.util.Comparator;

/**
 * 
 * Compares FileSystemInfo objects on mount point
 * 
 */
public class FileSystemInfoComparator implements Comparator {

	public static String MOUNT_POINT = "MOUNT_POINT";
	
	private String field = MOUNT_POINT;
	
	public FileSystemInfoComparator(){}
	
	public FileSystemInfoComparator(String field_) {
		
		field = field_;
	}


	public int compare(Object object1, Object object2) {

		// If either argument is not a FileSystemInfo, the result stays -1 whichever order the
		// arguments come in.
		int result = -1;
		
		if ((object1 instanceof FileSystemInfo) && (object2 instanceof FileSystemInfo)) {
			FileSystemInfo fsi1 = (FileSystemInfo)object1;
			FileSystemInfo fsi2 = (FileSystemInfo)object2;
			// Lexical String order: "/mnt/b" sorts before "/var".
			result = fsi1.getMountPoint().compareTo(fsi2.getMountPoint());
		}
		
		return result;
	}

}
