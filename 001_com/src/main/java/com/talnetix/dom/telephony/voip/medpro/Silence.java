package com.talnetix.dom.telephony.voip.medpro;

import java.util.Arrays;

/**
 * Static helper class for generating common codec silence.
 * 
 */
public class Silence
{
    /**
     * Returns a byte array of specified sample count pre-loaded with
     * the appropriate silence bits for the specified RTP payload type.
     * 
     * <br/><br/>
     * 
     * Use the byte array to represent a single packet or the entire
     * media stream silence by modifying the sample count.
     * 
     * <br/><br/>
     * 
     * @param payloadType the RTP payload type of the required media format
     * @param sampleCnt the required number of silence samples
     * @return the required number of silence samples
     */
    public static byte[] get(int payloadType, int sampleCnt)
    {
        // Payload type 0 gets 0x7F bytes, payload type 8 gets 0xD5 bytes; every other type gets all-zero bytes. A sampleCnt
        // of zero yields an empty array, and a negative count throws NegativeArraySizeException.
        byte[] silence = null;

        switch (payloadType)
        {
            case RtpMediaFormats.PCMU:    // fall through
            case RtpMediaFormats.PCMA:

                // One byte per sample, so the array length equals sampleCnt for every payload
                // type.
                silence = new byte[sampleCnt];
                Arrays.fill(silence, payloadType == RtpMediaFormats.PCMA ? (byte)0xD5 : (byte)0x7F);
                break;

            default:
                
                silence = new byte[sampleCnt];      // idle channel is all zero bits
                Arrays.fill(silence, (byte)0x00);
                break;
        }

        return silence;
    }
}
