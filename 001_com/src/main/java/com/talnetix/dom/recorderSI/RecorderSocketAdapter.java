/*
 * Forwards recorder listener events to the RecorderSocketInterface singleton, which queues them as
 * text messages for connected socket clients.
 */
package com.talnetix.dom.recorderSI;

import com.talnetix.app.bom.Recording;
import com.talnetix.dom.recorder.RecorderListener;

public class RecorderSocketAdapter implements RecorderListener {

	public void recordingStarted(Recording rec) {		
		RecorderSocketInterface.getInstance().sendStartMessage(rec);		
	}

	public void recordingEnded(Recording rec) {
		RecorderSocketInterface.getInstance().sendEndMessage(rec);		
	}

	public void startRecordCodeForExtension(String extension) {
		RecorderSocketInterface.getInstance().sendStartRecordCodeForExtensionEntered(extension);
	}

	public void stopRecordCodeForExtension(String extension) {		
		RecorderSocketInterface.getInstance().sendStopRecordCodeForExtensionEntered(extension);
	}

	public void recordingUpdated(Recording rec) {
		RecorderSocketInterface.getInstance().sendUpdateMessage(rec);
	}

	/**
	 * Stored events produce no message, and dtmfOrCli below is likewise empty.
	 */
	public void recordingStored(Recording rec) {
	}

	public void dtmfOrCli(int channel) {
	}

}
