package com.talnetix.dom.telephony;

public final class TelephonyProviderConstants
{
    // The basic Invalid Channel ID
    public static final int INVALID_CHANNEL_ID = -1;
    
    // Call type constants
    public static final short EMERGENCY_CALL = 1001;
    /**
     * Call type codes, 1001 to 1003, passed as the short callType.
     */
    public static final short BROADCAST_CALL = 1002;
    public static final short MULTICAST_CALL = 1003;
}
