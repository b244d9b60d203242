package com.talnetix.dom.telephony.isdn.zap;

/**
 * An event read from the native isdnZap library. The library fills three ints:
 * the channel handle, the event type and the event value (the call reference,
 * a DTMF digit or, for D-channel events, the link number).
 */
public class CallEvent {

    /** Incoming call on the channel. */
    public static final int RING = 0;
    /** DTMF digit; the digit is the event value. */
    public static final int DTMF = 8;
    /** The call was dropped. */
    public static final int DROP = 12;
    /** The call was answered. */
    public static final int ANSWER = 110;
    /** D-channel down; the link is the event value. */
    public static final int DCHANNEL_DOWN = 200;
    /** D-channel up; the link is the event value. */
    public static final int DCHANNEL_UP = 201;

    public CallEvent(int[] event) {
        this.handle = event[0];
        this.eventType = event[1];
        this.eventValue = event[2];
    }

    public int getHandle() {
        return handle;
    }

    public int getEventType() {
        return eventType;
    }

    public int getEventValue() {
        return eventValue;
    }

    /**
     * Human readable name of an event type, for logging.
     */
    public static String getEventName(int eventType) {
        switch (eventType) {
            case RING:
                return "RING";
            case DTMF:
                return "DTMF";
            case DROP:
                return "DROP";
            case ANSWER:
                return "ANSWER";
            case DCHANNEL_DOWN:
                return "DCHANNEL_DOWN";
            case DCHANNEL_UP:
                return "DCHANNEL_UP";
            default:
                return "EVENT_" + eventType;
        }
    }

    private final int handle;
    private final int eventType;
    private final int eventValue;
}
