package com.talnetix.dom.telephony.voip.medpro;

import com.talnetix.base.audio.MediaFormat;

/**
 * MediaFormat implementation for PCMU codec.
 * 
 */
public class PcmuMediaFormat extends MediaFormat {

    private static final long serialVersionUID = 7653506852585377577L;

    /**
     * Constructor for PcmuMediaFormat.
     */
    public PcmuMediaFormat() {
        // Same frame size, rate and sample size as the PCMA format; only the codec name differs.
        super.codec = "PCMU";
        super.noOfChannels = 1;
        super.frameSize = 160;
        super.sampleRate = 8000.0f;
        super.sampleSize = 8;
    }
}
