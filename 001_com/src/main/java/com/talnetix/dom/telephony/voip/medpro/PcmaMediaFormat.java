package com.talnetix.dom.telephony.voip.medpro;

import com.talnetix.base.audio.MediaFormat;

/**
 * MediaFormat implementation for PCMA codec.
 * 
 */
public class PcmaMediaFormat extends MediaFormat {

    private static final long serialVersionUID = 1937968438817792981L;

    /**
     * Constructor for PcmaMediaFormat.
     */
    public PcmaMediaFormat() {
        // Same frame size, rate and sample size as the PCMU format; only the codec name differs.
        super.codec = "PCMA";
        super.noOfChannels = 1;
        super.frameSize = 160;
        super.sampleRate = 8000.0f;
        super.sampleSize = 8;
    }
}
