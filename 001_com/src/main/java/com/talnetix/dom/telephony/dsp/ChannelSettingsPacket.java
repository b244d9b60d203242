package com.talnetix.dom.telephony.dsp;

import java.nio.ByteBuffer;

/**
 * This packet configures the channel settings including beep type,
 * trigger type, and trigger delay.
 * Data is as follows:
 * First byte is the beep type for the first channel.
 * Second byte is the trigger type for the first channel.
 * Third byte is the trigger delay (in seconds) for the first channel.
 * Continues for each channel...
 */
public class ChannelSettingsPacket implements Packet {

    /**
     * Number of channels.
     */
    private int maxChannels;

    /**
     * Data.
     */
    private byte[] data;

    /**
     * Constructor
     *
     * @param maxChannels - Number of channels.
     */
    public ChannelSettingsPacket(int maxChannels) {
        this.maxChannels = maxChannels;
        // Three bytes per channel, so four channels give twelve bytes.
        this.data = new byte[(maxChannels * 3)];
    }

    /**
     * Add the line settings for the specified channel number.
     *
     * @param chan            channel - zero-based
     * @param beepType        beep type
     * @param triggerType     trigger type
     * @param trigDelaySecs   trigger delay in seconds - stored as a single byte
     */
    public void addLineSettings(int chan, int beepType, int triggerType, int trigDelaySecs) {
        // chan must be in 0..maxChannels-1 or the array index throws; values are cut to their low
        // eight bits, so a delay of 300 seconds is stored as 44.
        data[(3 * chan)]     = (byte)beepType;
        data[(3 * chan) + 1] = (byte)triggerType;
        data[(3 * chan) + 2] = (byte)trigDelaySecs;
    }

    /**
     * Returns the packet id for this packet type.
     */
    public int getType() {
        return Packet.PK_CHANNEL_SETTINGS;
    }

    /**
     * Returns the packet data length.
     */
    public int getLength() {
        return data.length;
    }

    /**
     * Writes the packet data to the passed ByteBuffer.
     */
    public void write(ByteBuffer buffer) {
        // Needs data.length bytes left in the buffer.
        buffer.put(data);
    }

    /**
     * This packet is only written, reading is not supported.
     */
    public void read(ByteBuffer buffer) {
        throw new RuntimeException("Not Implmented");
    }
}
