package com.talnetix.dom.telephony.voip.medpro;

import com.talnetix.base.audio.MediaFormat;

/**
 * MediaFormat implementation for AMBE VRP codec.
 * 
 */
public class AmbeVrpMediaFormat extends MediaFormat {

    private static final long serialVersionUID = 5783194277632978361L;

    /**
     * Constructor for AmbeVrpMediaFormat.
     */
    public AmbeVrpMediaFormat() {
        // Values are fixed per instance; each call builds a new format rather than sharing one, so
        // callers may change fields freely.
        super.codec = "AMBE_VRP";
        super.noOfChannels = 1;
        super.frameSize = 3;
        super.sampleRate = 50f;
        super.sampleSize = 64;
    }

}
