package com.talnetix.dom.recorder;

/**
 * Told by the RecorderStartMgr when the recording period starts or stops the recorder.
 */
public interface RecorderStartMgrListener {

	void startingRecorder();

	void stoppingRecorder();
}
