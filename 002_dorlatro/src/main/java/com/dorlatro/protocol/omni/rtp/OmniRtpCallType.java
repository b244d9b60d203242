/*
 * Maps the numeric call type codes 1 to 4 to constants; OmniRtpRadioCallInfo reads the code from
 * the low nibble of a header byte.
 */
package com.dorlatro.protocol.omni.rtp;

/**
 * Call types.
 * 
 *
 */
public enum OmniRtpCallType {

	ALL(1),
	GROUP(2),
	PRIVATE(3),
	TELEPHONE(4);

    /**
     * Looks up by numeric code, not by name; an unknown code throws IllegalArgumentException,
     * which the parser rethrows as OmniRtpException.
     */
    public static OmniRtpCallType valueOf(int value) {
        OmniRtpCallType e = null;
        if (value == ALL.value) {
        	e = ALL;
        } else if (value == GROUP.value) {
        	e = GROUP;
        } else if (value == PRIVATE.value) {
        	e = PRIVATE;
        } else if (value == TELEPHONE.value) {
        	e = TELEPHONE;
        } else {
            throw new IllegalArgumentException("Invalid value: " + value);        	
        }
        return e;
    }		
	
    private OmniRtpCallType(int value) {
        this.value = value;
    }

    int value() {
        return value;
    }

    private final int value;
    
}
