package com.talnetix.dom.telephony.voip.medpro;

import com.talnetix.base.audio.MediaFormat;

/**
 * MediaFormat implementation for G722 codec.
 * 
 */
public class G722MediaFormat extends MediaFormat {

    private static final long serialVersionUID = -8351594197602600495L;

    /**
     * Constructor for G722MediaFormat.
     */
    public G722MediaFormat() {
        // Frame size and rates are set here once; the format carries no logic beyond these fields.
        super.codec = "G722";
        super.noOfChannels = 1;
        super.frameSize = 160;
        super.sampleRate = 16000.0f;
        super.sampleSize = 8;
    }
}
