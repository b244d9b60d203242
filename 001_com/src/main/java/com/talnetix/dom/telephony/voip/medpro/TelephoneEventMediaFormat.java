package com.talnetix.dom.telephony.voip.medpro;

import com.talnetix.base.audio.MediaFormat;

/**
 * Class describing the media format used for telephone events.
 * 
 */
public class TelephoneEventMediaFormat extends MediaFormat
{
    private static final long serialVersionUID = -8396952565788896881L;

    public TelephoneEventMediaFormat()
    {
        // Fixed at one channel, 8-bit samples at 8000 Hz. A frame of 160 samples therefore spans
        // 20 ms.
        codec = "TELEPHONE-EVENT";
        noOfChannels = 1;
        frameSize = 160;
        sampleRate = 8000f;
        sampleSize = 8;
    }
}
