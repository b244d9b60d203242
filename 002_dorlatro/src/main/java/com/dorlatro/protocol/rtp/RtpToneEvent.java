package com.dorlatro.protocol.rtp;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

/**
 * RTP Tone Event format
 */
public class RtpToneEvent
{
    /**
     * Minimum byte count in an RTP tone event
     */
    public static final int MIN_BYTE_CNT = 6;

    /**
     * T Flag value, true or false
     */
    private boolean tFlag;

    /**
     * Event volume, 0-63 dBov
     */
    private int eventVolume;

    /**
     * Event duration in clock units
     */
    private int eventDuration;

    /**
     * Modulation frequency, 0-511, in Hz
     */
    private int modulation;

    /**
     * Array of frequencies, 0-4095, in Hz
     */
    private int[] frequencies;

    /**
     * Construct an RTP Tone Event object from the RTP payload
     * byte array.
     *
     * @param payload byte array
     *
     * @throws RtpException unexpected byte array data
     */
    public RtpToneEvent(byte[] payload) throws RtpException
    {
        // A null payload makes this constructor throw NullPointerException before the length check
        // runs.
        ByteArrayInputStream instream = new ByteArrayInputStream(payload);
        instream.reset();

        // The RTP tone event requires at least 6 bytes.

        int payloadLength = instream.available();

        // Six bytes cover modulation, the T flag, volume and duration: 9 + 1 + 6 bits make two
        // bytes, and the duration is two more.
        if (payloadLength < MIN_BYTE_CNT) {
            // Not enough bytes
            throw new RtpException("Not enough bytes in buffer - is it an RTP event?");
        }

        // Read the first byte of the header, which holds
        // the upper eight bits of the modulation value.

        modulation = (instream.read() << 1);

        // Read the next byte of the header

        int b = instream.read();

        // The first bit is the last bit of the modulation value.

        modulation += ((b & 0x80) >> 7);

        // The second bit is the "T" flag.

        tFlag = (b & 0x40) == 0x40;

        // The last six bits is the volme value.

        eventVolume = (b & 0x3F);

        // Read the next 2 bytes of the header, which is
        // the duration.

        eventDuration = (instream.read() << 8) + instream.read();

        // The remaining bytes, if any, are the frequency array.

        payloadLength = instream.available();

        if (payloadLength > 0) {
            // An odd trailing byte is ignored; for example 5 remaining bytes give 2 frequencies.
            frequencies = new int[payloadLength / 2];

            for (int i = 0; i < frequencies.length; ++i) {
                // Each frequency keeps only the low 12 bits, so it falls in the range 0 to 4095.
                frequencies[i] = (((instream.read() << 8) + instream.read()) & 0xFFF);
            }
        }
        else {
            // frequencies is null when no bytes remain, but an array of length 0 when exactly one
            // byte remains.
            frequencies = null;
        }
    }

    /**
     * Return the value of the T Flag
     *
     * @return true/false status of the T flag
     */
    public boolean isTFlagSet()
    {
        return tFlag;
    }

    /**
     * Get the event volume
     *
     * @return event volume
     */
    public int getEventVolume()
    {
        return eventVolume;
    }

    /**
     * Get the event duration
     *
     * @return event duration
     */
    public int getEventDuration()
    {
        return eventDuration;
    }

    /**
     * Return the modulation frequency
     *
     * @return modulation frequency
     */
    public int getModulation()
    {
        return modulation;
    }

    /**
     * Get the array of frequencies.  May be null
     * if no frequency bytes were present.  And, if
     * the array exists, it may have zero or more
     * elements.  Hence, the caller should check
     * for null or length > 0.
     *
     * @return frequencies array
     */
    public int[] getFrequencies()
    {
        return frequencies;
    }

    /**
     * String representation of this object
     *
     * @return a string
     */
    @Override
    public String toString()
    {
        StringBuffer s = new StringBuffer();

        s.append("RTP Tone Event:\n");
        s.append("T Flag:      ").append((tFlag) ? "true" : "false").append("\n");
        s.append("Volume:      ").append(eventVolume).append("\n");
        s.append("Duration:    ").append(eventDuration).append("\n");
        s.append("Modulation:  ").append(modulation).append("\n");
        s.append("Frequencies: ").append(Arrays.toString(frequencies)).append("\n");

        return s.toString();
    }
}
