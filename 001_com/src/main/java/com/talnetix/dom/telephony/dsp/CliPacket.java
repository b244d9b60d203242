package com.talnetix.dom.telephony.dsp;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * CLI packet contains call information.
 */
public class CliPacket implements Packet {

    /**
     * Creates a cli packet with a timestamp.
     */
    public CliPacket(long time) {
        this.digits = "";
        this.timeStamp = time;
    }

    /**
     * Always creates a cli packet with current timestamp.
     *
     * @param str - String containing CLI data.
     */
    public CliPacket(String str) {
        this.digits = str;
        this.timeStamp = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Get the type of packet.
     *
     * @return the code for CLI packet.
     */
    public int getType() {
        return Packet.PK_CLI;
    }

    /**
     * Length is not supported for this packet.
     *
     * @return - does not have a size associated with it.
     */
    public int getLength() {
        throw new UnsupportedOperationException();
    }

    /**
     * Get the channel id that identifies the CLI data source.
     *
     * @return the id of the source of the CLI data
     */
    public int getChannel() {
        return channel;
    }

    /**
     * Get time stamp of packet.
     *
     * @return time stamp of the packet.
     */
    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * Get the ANI digits as a string.
     *
     * @return Returns ANI as a string of digits.
     */
    public String getDigits() {
        return digits;
    }

    /**
     * Writes the packet data to the passed ByteBuffer. Not Supported.
     *
     * @param buffer - buffer to write the packet data to.
     */
    public void write(ByteBuffer buffer) {
        throw new UnsupportedOperationException();
    }

    /**
     * Reads the packet data from the passed ByteBuffer.
     *
     * @param buffer - buffer to read the packet data from.
     */
    public void read(ByteBuffer buffer) {
        // The channel byte is read as unsigned; the digit count is read as signed, so values
        // above 127 come out negative, and a negative digit count skips decoding.
        channel = (int) buffer.get() & 0xFF;
        int digitCnt = (int) buffer.get();
        if (digitCnt > 0) {
            try {
                CharsetDecoder decoder = CharConverter.getInstance().getDecoder();
                // The rest of the buffer is decoded whatever the count is; the count only decides
                // whether to decode at all.
                CharBuffer cbuf = decoder.decode(buffer);
                digits = cbuf.toString();
            } catch (Exception e) {
                // A failed decode leaves an empty digit string instead of passing the error on.
                digits = "";
            }
        }
    }

    /**
     * Get string representation of object
     *
     * @return - returns string containing ANI.
     */
    public String toString() {
        // The stamp is read as milliseconds since the epoch and formatted in the default locale
        // and time zone.
        String time = DateFormat.getInstance().format(new Date(timeStamp));
        return time + " - CLI: DSP ch=" + channel + " " + this.digits;
    }

    private int channel;
    private String digits;
    private long timeStamp;
}
