package com.talnetix.dom.telephony.voip.medpro;

import com.talnetix.base.audio.MediaFormat;

/**
 * MediaFormat implementation for G729 codec.
 * 
 */
public class G729MediaFormat extends MediaFormat {

    private static final long serialVersionUID = -1349055480854695998L;

    /**
     * Constructor for G729MediaFormat.
     */
    public G729MediaFormat() {
        // Sample size stays zero as for G723, while frame size matches the PCM formats at 160.
        super.codec = "G729";
        super.noOfChannels = 1;
        super.frameSize = 160;
        super.sampleRate = 8000.0f;
        super.sampleSize = 0;
    }
}
