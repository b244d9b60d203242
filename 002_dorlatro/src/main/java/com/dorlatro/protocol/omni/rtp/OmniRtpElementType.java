/*
 * Maps element ID bytes 1 to 3 to constants; OmniRtpExtension converts its element ID through
 * valueOf, and the three element parsers compare the ID byte with value().
 */
package com.dorlatro.protocol.omni.rtp;

/**
 * Element types.
 * 
 *
 */
public enum OmniRtpElementType {

	RADIO_CALL_INFO(1),
	LOCATION_INFO(2),
	NMEA_LOCATION_INFO(3);

    /**
     * An ID outside 1 to 3 throws IllegalArgumentException, including from
     * OmniRtpExtension.getElementType.
     */
    public static OmniRtpElementType valueOf(int value) {
        OmniRtpElementType e = null;
        if (value == RADIO_CALL_INFO.value) {
        	e = RADIO_CALL_INFO;
        } else if (value == LOCATION_INFO.value) {
        	e = LOCATION_INFO;
        } else if (value == NMEA_LOCATION_INFO.value) {
        	e = NMEA_LOCATION_INFO;
        } else {
            throw new IllegalArgumentException("Invalid value: " + value);        	
        }
        return e;
    }		
	
    private OmniRtpElementType(int value) {
        this.value = value;
    }

    int value() {
        return value;
    }

    private final int value;
    
}
