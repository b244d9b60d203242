package com.talnetix.os;

/**
 * Represents file system information parsed from output of the unix df command.
 * An example from which this class is built is:
 * nfs_server:/var/totalrecall/jobreports 142514584 41655104 93180664 31% /mnt/jobreports
 * 
 * 
 */

public class FileSystemInfo {

	private String mountPoint;

	private String fileSystem;

	/**
	 * Never set by the constructor, so it is always 0.
	 */
	private int blockSize;

	/**
	 * Sizes are int, so a df figure above 2147483647 must be scaled before it is passed in.
	 */
	private int size;

	private int used;

	private int available;

	/**
	 * In the df example, 41655104 used of 142514584 appears as 31.
	 */
	private int percentUsed;

	private boolean local;

	/**
	 * FileSystemInfo constructor comment.
	 * 
	 * @param fileSystem_
	 *            the FileSystem name. This could be an actual device or a network resource.
	 * @param local_ true if the underlying file system is local
	 * @param size_ the file system size.
	 * @param used_ how much is used.
	 * @param available_ how much is available.
	 * @param percUsed_ the percentage used.
	 * @param mountPoint_ the mount point location.
	 */
	protected FileSystemInfo(String fileSystem_, boolean local_, int size_, int used_, int available_, int percUsed_, String mountPoint_) {
		
		fileSystem = fileSystem_;
		local = local_;
		size = size_;
		used = used_;
		available = available_;
		percentUsed = percUsed_;
		mountPoint = mountPoint_;
		
	}

	/**
	 * true if the underlying file system is local.
	 * @return
	 */
	public boolean isLocal() {
		return local;
	}

	/**
	 * returns the path to the mount point.
	 */
	public String getMountPoint() {
		return mountPoint;
	}

	/**
	 * returns a String that can be used as a platform specific FileSystem name.
	 */
	public String getFileSystem() {
		return fileSystem;
	}

	/**
	 * the file system size
	 */
	public int getSize() {
		return size;
	}

	/**
	 * how much is used
	 */
	public int getUsed() {
		return used;
	}

	/**
	 * how much is available
	 */
	public int getAvailable() {
		return available;
	}

	/**
	 * this is basically a 0 to 100 percent value
	 */
	public int getPercentUsed() {
		return percentUsed;
	}

	  public String toString() {

	    return "{ fileSystem=" + fileSystem + ", local=" + local + ", size=" + size + ", used=" + used + ", available=" + available
	        + ", percentUsed=" + percentUsed + "%, mountPoint=" + mountPoint + " }";
	  }

}
