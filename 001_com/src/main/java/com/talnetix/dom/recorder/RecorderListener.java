/*
 * Callback interface through which the recorder reports recording lifecycle events and record
 * codes for an extension, each call carrying the Recording or the extension string.
 */
package com.talnetix.dom.recorder;

import com.talnetix.app.bom.Recording;

/**
 * Recorder events
 *
 * 
 */
public interface RecorderListener {

	public void recordingStarted(final Recording rec);
	public void recordingEnded(final Recording rec);
	public void recordingUpdated(final Recording rec);
	public void recordingStored(final Recording rec);
	public void startRecordCodeForExtension(String extension);
	public void stopRecordCodeForExtension(String extension);	
	
}
