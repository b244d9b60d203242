package com.talnetix.dom.telephony.dsp;

import com.talnetix.base.audio.MediaFormat;

/**
 * MediaFormat implementation for the HQVQ codec of the DSP boards.
 * A frame is one DSP packet; one byte spans one millisecond, so a 300 byte
 * frame is 300 ms of audio (the MediaProcessor sets 600 for 600 byte packets).
 */
public class HqvqMediaFormat extends MediaFormat {

    private static final long serialVersionUID = -3120870530930541387L;

    /**
     * Constructor for HqvqMediaFormat.
     */
    public HqvqMediaFormat() {
        super.codec = "HQVQ";
        super.noOfChannels = 1;
        super.frameSize = 300;
        super.sampleRate = 1000.0f;
        super.sampleSize = 8;
    }
}
