package com.talnetix.dom.archiver;

/**
 * Receives the progress and outcome of an archive run.
 */
public interface ArchiveListener
{
	/**
	 * @param moreToArchive true if calls are left that did not fit on the device
	 */
	void archiveCompleted (boolean moreToArchive);

	void archiveFailed (String error);

	void archiveCancelled ();

	void updateProgress (String message);

	/**
	 * The device needs another disc.
	 */
	void insertCD (String cdLabel, int cdNumber);

	void error (String error);
}
