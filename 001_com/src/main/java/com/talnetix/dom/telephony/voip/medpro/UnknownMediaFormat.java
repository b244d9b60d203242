/*
 * Describes an invalid media format whose codec is labelled UNKNOWN.
 */
package com.talnetix.dom.telephony.voip.medpro;

import com.talnetix.base.audio.MediaFormat;

/**
 * Class describing an invalid media format.
 * 
 */
public class UnknownMediaFormat extends MediaFormat
{
    private static final long serialVersionUID = 6633334733334173411L;

    public UnknownMediaFormat()
    {
        codec = "UNKNOWN";
        // Channel count, frame size, sample rate and sample size are all zero, so no audio timing
        // can be derived.
        noOfChannels = 0;
        frameSize = 0;
        sampleRate = 0;
        sampleSize = 0;
    }
}
