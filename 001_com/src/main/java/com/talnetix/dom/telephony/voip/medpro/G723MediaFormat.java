package com.talnetix.dom.telephony.voip.medpro;

import com.talnetix.base.audio.MediaFormat;

/**
 * MediaFormat implementation for G723 codec.
 * 
 */
public class G723MediaFormat extends MediaFormat {

    private static final long serialVersionUID = 1126640878198120616L;

    /**
     * Constructor for G723MediaFormat.
     */
    public G723MediaFormat() {
        // Sample size is left at zero for this compressed codec, unlike the PCM formats which use
        // eight.
        super.codec = "G723";
        super.noOfChannels = 1;
        super.frameSize = 24;
        super.sampleRate = 8000.0f;
        super.sampleSize = 0;
    }
}
