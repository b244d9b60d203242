/*
 * Shared base and type numbers for the playback packets. Subclasses override getPacketType to
 * return their fixed number, so the stored packetType field does not affect them.
 */
package com.talnetix.dom.player.streaming;

import java.io.Serializable;

public class PlaybackPacket implements Serializable {

    /**
     * serial version uid
     */
    private static final long serialVersionUID = 9162538956557159271L;

    /**
     * These values are the first int on the wire, and the decoder switches on them.
     */
    public static final int AUDIO_PACKET = 0;
    public static final int STOP_PACKET = 1;
    public static final int CODEC_PACKET = 3;

    public int getPacketType() {
        return packetType;
    }

    public void setPacketType(int packetType) {
        this.packetType = packetType;
    }

    protected int packetType;

}
