/*
 * Receives per-channel call events. Each method gets the event time and channel ID, plus the call
 * type, the raw and mapped from/to CLIs, the DTMF digits or the session ID for that event.
 */
package com.talnetix.dom.telephony;

public interface CallEventListener
{
    void handleNewCall(long time, int channelID);
    void handleCallType(long time, int channelID, short callType);
    void handleCallComplete(long time, int channelID);
    void handleCLI(long time, int channelID, String rawFromCLI,
                   String rawToCLI, String mappedFromCLI, 
                   String mappedToCLI, int callType);
    void handleDTMF(long validTime, int channelID, String dtmf);
    void handleSessionID(long validTime, int channelID, String sessionID);
}
