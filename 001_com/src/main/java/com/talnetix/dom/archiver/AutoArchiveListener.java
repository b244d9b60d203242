package com.talnetix.dom.archiver;

/**
 * Receives the progress and outcome of the automatic archive runs.
 */
public interface AutoArchiveListener
{
	void autoArchiveStarted ();

	void autoArchiveCompleted (boolean moreToArchive);

	void autoArchiveFailed (String reason);

	void autoArchiveStatus (String status);
}
