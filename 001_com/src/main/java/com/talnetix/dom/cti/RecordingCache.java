package com.talnetix.dom.cti;

import com.talnetix.app.bom.Recording;
import com.talnetix.dom.recorder.RecorderListener;
import com.talnetix.tech.timer.SafeTimer;
import com.talnetix.tech.timer.SafeTimerTask;

import java.util.ArrayList;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * We keep a cache of current and very recent recordings for use 
 * by the CDR Manager.
 */
public class RecordingCache implements RecorderListener {

	private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.cti");
	/**
	 * Milliseconds. This is used both as the cleanup period and as how long a finished recording
	 * is kept.
	 */
	private static final int MAX_KEEP_TIME = 300000; // 5 mins
	
	private ArrayList recordingsList = new ArrayList();	
	private Object cacheLock = new Object();
	private SafeTimer timer = new SafeTimer(true, "RecorderCacheTimer");

	private SafeTimerTask worker = new SafeTimerTask("RecorderCacheTimer Worker") {
		public void run() {
			cleanupCache();
		}
	};
		
	public RecordingCache() {
		// Cleanup runs straight away and then every five minutes, so a finished recording lasts
		// from 5 up to about 10 minutes after its end.
		timer.schedule(worker, 0L, (long)MAX_KEEP_TIME);
	}
	
	private void cleanupCache() {
		synchronized (cacheLock) {			
			if (recordingsList.isEmpty()) {return;}
			Date currentDate = new Date();
			ArrayList recentRecordings = new ArrayList();
			for (int i = 0; i < recordingsList.size(); i++) {
				Recording rec = (Recording)recordingsList.get(i);
				if (rec.isCurrentCall() == false) {							
					// Don't keep this Recording longer than 5 minutes after it ends.
					if (currentDate.getTime() < rec.getStartDateTime().getTime() + rec.getCallLength() + (long)MAX_KEEP_TIME) {							
						recentRecordings.add(rec);
					} else {
						if (logger.isDebugEnabled()) {
							logger.debug("RecordingCache expiring \n" + rec.toSmdrString());
						}
					}
				} else {
					recentRecordings.add(rec);
				}
			}
			// The list is swapped rather than edited in place, so copies already handed out by
			// getRecordings stay unchanged.
			recordingsList = recentRecordings;
		}		
	}

	public ArrayList getRecordings() {
		ArrayList list;
		synchronized (cacheLock) {
			// A shallow copy: the list is a snapshot, but it shares the Recording objects, which
			// callers still change.
			list = (ArrayList)recordingsList.clone();
		}		
		return list;
	}

	public void removeMatchedRecording(Recording rec) {
		synchronized (cacheLock) {
			for (int i = 0; i < recordingsList.size(); i++) {
				Recording existingRec = (Recording)recordingsList.get(i);
				// Compares identity, not equality. After a removal the index still goes up, so an
				// adjacent duplicate entry is skipped.
				if (existingRec == rec) {
					recordingsList.remove(i);
				}
			}
		}
	}

	public void recordingStarted(Recording rec) {
		// If we are not allowed to parse CDRs
		// then do not keep these recordings
		synchronized (cacheLock) {
			// Recordings that start while CDR processing is off are never cached, and so can never
			// match a later SMDR.
			if (! CDRStringProcessor.getInstance().isProcessing() ) {
				return;
			}
			recordingsList.add(rec);
		}
	}

	public void recordingEnded(Recording rec) {
		// Ended recordings stay in this cache for a while afterwards 
		// so that later SMDRs can still be matched to them;
		// cleanupCache expires them.
	}

	public void recordingUpdated(Recording rec) {
	}

	public void recordingStored(Recording rec) {
	}

	public void startRecordCodeForExtension(String extension) {
	}

	public void stopRecordCodeForExtension(String extension) {
	}
}
