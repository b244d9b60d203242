package com.talnetix.dom.telephony.voip.medpro;

import com.talnetix.base.audio.MediaFormat;

/**
 * Provides a mapping between RTP payload types and corresponding MediaFormat.
 * 
 */
public class RtpMediaFormats {

    /**
     * Gets a MediaFormat for a given RTP payload type.
     * 
     * @param payloadType
     *         RTP payload type
     */
    public static MediaFormat get(int payloadType) {
        // Unlisted payload types fall back to the unknown format rather than null.
        MediaFormat mf = new UnknownMediaFormat();
        switch (payloadType) {
        case PCMU:
            mf = new PcmuMediaFormat();
            break;
        case G723:
            mf = new G723MediaFormat();
            break;
        case PCMA:
            mf = new PcmaMediaFormat();
            break;
        case G722:
            mf = new G722MediaFormat();
            break;
        case G729:
            mf = new G729MediaFormat();
            break;
        }
        return mf;
    }

    /**
     * Static RTP payload type numbers as defined for the RTP audio/video profile.
     */
    public static final int PCMU = 0;
    public static final int G723 = 4;
    public static final int PCMA = 8;
    public static final int G722 = 9;
    public static final int G729 = 18;
}
