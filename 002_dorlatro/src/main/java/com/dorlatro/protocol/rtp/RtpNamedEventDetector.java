package com.dorlatro.protocol.rtp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Detector of named events.
 */
public class RtpNamedEventDetector {
    /**
     * Increases each time a new completed event is stored, so callers can tell new events from
     * ones already seen by comparing numbers.
     */
    private int lastEventSeqNo;
    private RtpPacket lastEventPacket;
    private List<RtpNamedEvent> lastEventList;

    /**
     * Creates a new detector object.
     */
    public RtpNamedEventDetector() {
        lastEventSeqNo = 0;
        lastEventPacket = null;
        lastEventList = new ArrayList<RtpNamedEvent>();
    }

    /**
     * Passes RTP packet to the detector for processing.
     */
    public void processEvent(RtpPacket packet) throws RtpException {
        byte[] rtpPayload = packet.getPayload();
        // Any bytes after the last whole 4-byte record are ignored.
        int eventCnt = rtpPayload.length / 4;
        if (eventCnt == 0) {
            throw new RtpException("Incorrect byte count in buffer - is it an RTP event?");
        }
        List<RtpNamedEvent> eventList = new ArrayList<RtpNamedEvent>(eventCnt);
        for (int cnt = 0; cnt < eventCnt; cnt++) {
            byte[] eventBytes = Arrays.copyOfRange(rtpPayload, cnt * 4, (cnt + 1) * 4 );
            RtpNamedEvent namedEvent = new RtpNamedEvent(eventBytes);
            eventList.add(namedEvent);
        }
        RtpNamedEvent lastNewEvent = eventList.get(eventList.size() - 1);
        // Only the last record's end flag is checked; an unfinished event is not stored until its
        // final packet arrives.
        if (!lastNewEvent.isFinalFlagSet()) {
            return;
        }
        // An event is usually sent in several end packets with the same timestamp, so repeats with
        // an unchanged timestamp are not counted again.
        if (lastEventList.isEmpty() || (packet.getTimeStamp() !=
            lastEventPacket.getTimeStamp())) {

            lastEventList.clear();
            lastEventList.addAll(eventList);
            lastEventPacket = packet;
            lastEventSeqNo++;
        }
    }

    /**
     * Returns current sequence number of event objects.
     */
    public int getEventSeqNo() {
        return lastEventSeqNo;
    }

    /**
     * Returns the list of named event objects from the last
     * completed event packet.
     */
    public List<RtpNamedEvent> getLastEventList() {
        // Returns the internal list, which is cleared and refilled in place when the next event
        // completes.
        return lastEventList;
    }

    /**
     * Checks whether any events were detected so far.
     */
    public boolean isEventAvailable() {
        return !lastEventList.isEmpty();
    }
}
