/*
 * Holds the per-channel state needed to persist one active audio stream, as public mutable fields
 * with no accessors. reset() clears only the per-recording values (recording, file, streams,
 * counters, page marker, ROD flag, time shift) and keeps the settings, both policies and the
 * recording keys, so the same record can serve the channel's next recording.
 */
package com.talnetix.dom.recorder;

import com.talnetix.app.bom.Recording;
import com.talnetix.base.audio.file.TRAudioFile;
import com.talnetix.base.settings.ExtensionRecordingSettings;

import java.util.ArrayList;

/**
 * Identify an active audio stream. Holds all the information that
 * is necessary to know in order to persist a recording.
 * 
 */

class ChannelRecord {
		
	public ExtensionRecordingSettings extensionSettings = null;
	public RecordPolicy recordPolicy = null;
	public RetentionPolicy retentionPolicy = null;
	public Recording recordingData = null;
	public TRAudioFile recordingFile = null;
	public boolean writePageMarker = false;
	public ArrayList packetCounters = null;
	public ArrayList recordingStreams = null;
	public String startRecordingKey = null;
	public String stopRecordingKey = null;
	public boolean useRecordingKeysFlag = false;
	/**
	 * Null here means no record-on-demand decision yet; RecordPolicy.isOkToWrite and
	 * RetentionPolicy.isOkToKeep treat null differently from FALSE.
	 */
	public Boolean rodFlag = null;
	public boolean timeChanged = false;
	public long timeShift = 0;
		
	public void reset() {
		recordingData = null;
		recordingFile = null;		
		recordingStreams = null;
		writePageMarker = false;
		rodFlag = null;
		packetCounters = null;
		timeChanged = false;
		timeShift = 0;
	}
}
