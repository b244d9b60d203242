package com.talnetix.dom.cti;

import com.talnetix.app.bom.Recording;
import com.talnetix.app.bom.Smdr;
import com.talnetix.app.bom.SmdrAttributeType;
import com.talnetix.app.bom.SmdrCallType;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CDRRecordingMatcher attempts to pair up incoming SMDR events to Recordings.  
 */
public class CDRRecordingMatcher {
	private static Logger logger = LoggerFactory.getLogger("com.talnetix.dom.cdr");
	
	/**
	 * attempts to find a Recording that matches this SMDR
	 * @param recordings to be tested.
	 * @param cdr to be matched.
	 * @return matching Recording or null
	 */
	public Recording match(ArrayList recordings, Smdr cdr) {
		// Some Notes:
		// SMDRs coming from the PBX can quote the caller-id in varying formats
		// So for an incoming call if the Caller ID is reported then:
		// We take - from recording - map from and match to the SMDR 
		// For an outgoing call if a destination Caller ID is reported then:
		// We take - from recording - map to and match to the SMDR
		// The first matching recording is returned
		for (int recIdx = 0; recIdx < recordings.size(); recIdx++) {
			Recording rec = (Recording)recordings.get(recIdx);
			if (rec != null && match(rec, cdr)) {
				logger.info("MATCH: SMDR: " + cdr.toString() + " REC: " + rec.toSmdrString());
				return rec;
			}
		}
		logger.warn("NO MATCH FOR: SMDR: " + cdr.toString());		
		return null;
	}

	/**
	 * Test if the Recording and SMDR object match together
	 * @param rec
	 * @param cdr
	 * @return true if match - false otherwise
	 */
	private boolean match(Recording rec, Smdr cdr) {
		if (logger.isDebugEnabled()) {
			logger.debug("Matching ... SMDR: " + cdr.toString() + " REC: " + rec.toSmdrString());
		}
		boolean numberMatched = false;
		if (cdr.isAvailable(SmdrAttributeType.CALL_TYPE)) {
			if (cdr.getCallType().getType() == SmdrCallType.INCOMING_CALL.getType()) {
				if (cdr.isAvailable(SmdrAttributeType.CALLING_NUMBER)) {
					// For an Inbound call - compare the SMDR calling number with the mapped origin CLI
					String mapFromCli = rec.getMapFromCli();
					String callingNumber = cdr.getCallingNumber();
					// A null mapped CLI on the recording makes compareTo and indexOf throw, so
					// recordings must have the mapped CLI for their direction set.
					if (callingNumber.compareTo(mapFromCli) != 0) {
						// Some systems do not quote full CLIs so do a contains=true
						if (callingNumber.indexOf(mapFromCli) != -1) {
							numberMatched = true;
						}
					} else {
						numberMatched = true;
					}
				}
				if (!numberMatched) {
					if (logger.isDebugEnabled()) {
						logger.debug("SMDR calling number != REC calling number");
					}
				}
			} else if (cdr.getCallType().getType() == SmdrCallType.OUTGOING_CALL.getType()) {
				if (cdr.isAvailable(SmdrAttributeType.CALLED_NUMBER)) {
					// For an Outbound call - compare the SMDR called number with the mapped destination CLI
					String mapToCli = rec.getMapToCli();
					String calledNumber = cdr.getCalledNumber();
					if (calledNumber.compareTo(mapToCli) != 0) {
						// Some systems do not quote full CLIs so do a contains=true
						if (calledNumber.indexOf(mapToCli) != -1) {
							numberMatched = true;
						}
					} else {
						numberMatched = true;
					}
				}
				if (!numberMatched) {
					if (logger.isDebugEnabled()) {
						logger.debug("SMDR called number != REC called number");
					}
				}
			} 
		}
		return numberMatched;
	}
}
