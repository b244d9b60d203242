package com.talnetix.dom.cti;

import com.talnetix.app.bom.Recording;
import com.talnetix.app.bom.Smdr;
import com.talnetix.app.bom.SmdrAttributeType;
import com.talnetix.app.bom.SmdrCallType;
import com.talnetix.app.services.RecordingService;
import com.talnetix.app.services.ServiceException;
import com.talnetix.base.recordings.CallDirection;
import com.talnetix.base.settings.SignallingIDMap;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.recorder.Recorder;

import java.util.Date;

import org.brinelio.parser.SMDRParserListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CDRManager processes SMDR feeds from the PBX.  It is these messages that allow
 * for fine-grained manipulation of calls.
 */
public class CDRManager implements SMDRParserListener {
	private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.cdr");
    
	private RecordingCache cache;
	private CDRRecordingMatcher matcher;
    private static CDRManager sInstance = null;
    
    // Singleton for CDR parsing
    private CDRManager() {
    	CDRStringProcessor.getInstance().addParserListener(this);
		cache = new RecordingCache();
		matcher = new CDRRecordingMatcher();
    }    
    /**
     * Lazy creation without synchronisation: two threads calling this at once can build two
     * managers, each registering as listener.
     */
    public static CDRManager getInstance() {
    	if (sInstance == null) {
    		sInstance = new CDRManager();
    	}
    	return sInstance;
    }

    public RecordingCache getCache() {
		return cache;
	}

	/**
	 * Called from the collector's line handler; only the first cached recording that matches is
	 * updated, and nothing happens when none matches.
	 */
	public void handleCDR(Smdr cdr) {
		// Find the matching recording - if there is one
		Recording rec = matcher.match(cache.getRecordings(), cdr);
		if (rec == null) {
			return;
		}
		// For a call still in progress only the CLI pair is re-announced to the recorder; the
		// stored recording fields are left alone.
		if (rec.isCurrentCall()) {
			// Update the DOM GUI
			// All we need to know about an active recording is if it's an in or out call.
			if (cdr.isAvailable(SmdrAttributeType.CALL_TYPE)) {
				if (cdr.getCallType().getType() == SmdrCallType.INCOMING_CALL.getType()) {
					if (cdr.isAvailable(SmdrAttributeType.CALLED_NUMBER)) {
						//	Handle a transfer
						//	The new raw destination is cdr.getCalledNumber()
						String rawToCli = cdr.getCalledNumber();
						SignallingIDMap idMap = EmbeddedDB.getInstance().getSignallingIDMap();
						String mapToCli = idMap.getMappedSignallingID(rawToCli);
						//	The current raw origin is rec.getRawFromCli()
						String rawFromCli = rec.getRawFromCli();
						String mapFromCli = rec.getMapFromCli();
						// Incoming SMDR: the destination is taken from the SMDR and the origin
						// kept from the recording; this path passes call type 2 to the recorder.
						int callType = 2;
						short channelId = rec.getChannelNumber();
					
						Recorder.getInstance().handleCLI(new Date().getTime(),
								channelId, 
								rawFromCli, rawToCli, 
								mapFromCli, mapToCli, 
								callType);
						//	Handle connection via agent
						if (cdr.getAgentName() != null) {							
							rec.setAgentName(cdr.getAgentName());
						}
					}
				} else if (cdr.getCallType().getType() == SmdrCallType.OUTGOING_CALL.getType()) {
					//	Handle a transfer
					if (cdr.isAvailable(SmdrAttributeType.CALLING_NUMBER)) {
						//	The new raw origin is cdr.getCallingNumber()
						String rawFromCli = cdr.getCallingNumber();
						SignallingIDMap idMap = EmbeddedDB.getInstance().getSignallingIDMap();
						String mapFromCli = idMap.getMappedSignallingID(rawFromCli);
						//	The current raw destination is rec.getRawToCli()
						String rawToCli = rec.getRawToCli();
						String mapToCli = rec.getMapToCli();
						// Outgoing SMDR: the origin is taken from the SMDR and the destination
						// kept from the recording; this path passes call type 3 to the recorder.
						int callType = 3;
						short channelId = rec.getChannelNumber();
						
						Recorder.getInstance().handleCLI(new Date().getTime(),
								channelId, 
								rawFromCli, rawToCli, 
								mapFromCli, mapToCli, 
								callType);
						//	Handle connection via agent
						if (cdr.getAgentName() != null) {							
							rec.setAgentName(cdr.getAgentName());
						}
					}					
				}
			}				
		} else {
			// Must be a complete SMDR record, now add it to the recording
			// Set raw / mapped from / to
			if (cdr.isAvailable(SmdrAttributeType.CALL_TYPE)) {
				if (cdr.getCallType().getType() == SmdrCallType.INCOMING_CALL.getType()) {
					if (cdr.isAvailable(SmdrAttributeType.CALLED_NUMBER)) {
						// Incoming: the SMDR called number overwrites both raw and mapped
						// destination, and the mapped value also becomes the to-extension.
						String rawToCli = cdr.getCalledNumber();
						rec.setRawToCli(rawToCli);
						SignallingIDMap idMap = EmbeddedDB.getInstance().getSignallingIDMap();
						String mapToCli = idMap.getMappedSignallingID(rawToCli);
						rec.setMapToCli(mapToCli);
						rec.setToExtension(mapToCli);
						rec.setFromExtension(null);
						rec.setCallDirection(CallDirection.IN.getType());
						if (cdr.getAgentName() != null) {							
							rec.setAgentName(cdr.getAgentName());
						}
					}
				} else if (cdr.getCallType().getType() == SmdrCallType.OUTGOING_CALL.getType()) {
					if (cdr.isAvailable(SmdrAttributeType.CALLING_NUMBER)) {
						// Outgoing: the SMDR calling number overwrites both raw and mapped origin,
						// and the mapped value also becomes the from-extension.
						String rawFromCli = cdr.getCallingNumber();
						rec.setRawFromCli(rawFromCli);
						SignallingIDMap idMap = EmbeddedDB.getInstance().getSignallingIDMap();
						String mapFromCli = idMap.getMappedSignallingID(rawFromCli);
						rec.setMapFromCli(mapFromCli);
						rec.setToExtension(null);
						rec.setFromExtension(mapFromCli);
						rec.setCallDirection(CallDirection.OUT.getType());
						if (cdr.getAgentName() != null) {							
							rec.setAgentName(cdr.getAgentName());
						}
					}
				}
			}
			try {
	            // Always true inside this branch, so a finished recording is written to the
	            // database once per matching SMDR.
	            if (!rec.isCurrentCall()) {
	            	RecordingService.getInstance().updateFromSMDR(rec);
				}
			} catch (ServiceException e) {
				// A failed database update is only logged; the recording is still removed from the
				// cache below.
				logger.warn("CDRManager failed to update database\n", e);
			}
		}
		// If the recording has ended, or this is the last SMDR for it,
		// we don't want to look at newer messages for this recording
		if (rec.isCurrentCall() == false || cdr.isLastSmdr()) {			
			cache.removeMatchedRecording(rec);
		}
	}

	public void handleCollectorFailure(String message) {
	}
}
