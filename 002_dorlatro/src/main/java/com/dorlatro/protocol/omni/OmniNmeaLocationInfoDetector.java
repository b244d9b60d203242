package com.dorlatro.protocol.omni;

import com.dorlatro.protocol.omni.rtp.OmniRtpNmeaLocationInfo;

/**
 * Simple state machine to detect duplicate NMEA sentences.
 * 
 *
 */
public class OmniNmeaLocationInfoDetector {

	private int lastEventSeqNo;
	private String lastNmeaSentence;
	
	/**
	 * Default constructor inits the object ready to use.
	 */
	public OmniNmeaLocationInfoDetector() {
		lastEventSeqNo = 0;
		// Empty start value means a first event with an empty sentence is treated as a duplicate.
		lastNmeaSentence = "";
	}
	/**
	 * Processes the event, and if the event changed state the event sequence number
	 * is incremented.
	 * 
	 * @param info - an NMEA event to process
	 * @throws OmniException
	 */
	public void processEvent(OmniRtpNmeaLocationInfo info) throws OmniException {

		String nmeaSentence = info.getNmeaSentence();
		// Only a sentence differing from the previous one counts; repeats leave the sequence
		// number unchanged. A null sentence throws NullPointerException here.
		if (lastNmeaSentence.compareTo(nmeaSentence) == 0) {
			return;
		}
		lastNmeaSentence = nmeaSentence;
		// Starts at 0, so the first distinct sentence gives 1; the counter wraps negative after
		// Integer.MAX_VALUE changes.
		lastEventSeqNo++;		
	}

	/**
	 * @return the event sequence number
	 */
	public int getLastEventSeqNo() {
		return lastEventSeqNo;
	}

	/**
	 * @return the last NMEA sentence
	 */
	public String getLastNmeaSentence() {
		return lastNmeaSentence;
	}

}
