/*
 * Maps the numeric call progress codes 1 to 4 to constants; OmniRtpRadioCallInfo reads the code
 * from the high nibble of a header byte.
 */
package com.dorlatro.protocol.omni.rtp;

/**
 * Call progress types.
 * 
 *
 */
public enum OmniRtpCallProgressType {

	SETUP(1),
	SUCCESS(2),
	FAILURE(3),
	END(4);

    /**
     * Looks up by numeric code rather than by name; any code other than 1 to 4 throws
     * IllegalArgumentException.
     */
    public static OmniRtpCallProgressType valueOf(int value) {
        OmniRtpCallProgressType e = null;
        if (value == SETUP.value) {
        	e = SETUP;
        } else if (value == SUCCESS.value) {
        	e = SUCCESS;
        } else if (value == FAILURE.value) {
        	e = FAILURE;
        } else if (value == END.value) {
        	e = END;        	
        } else {
            throw new IllegalArgumentException("Invalid value: " + value);
        }
        return e;
    }		
	
    private OmniRtpCallProgressType(int value) {
        this.value = value;
    }

    int value() {
        return value;
    }

    private final int value;
    
}
