/*
 * A stop packet is just its 4-byte type number, with no body to read or write.
 */
package com.talnetix.dom.player.streaming;

import java.nio.ByteBuffer;

public class PlaybackStopPacket extends PlaybackPacket {
    
    public static byte[] getData() {
        ByteBuffer bBuffer = ByteBuffer.allocate(4);
        bBuffer.putInt(STOP_PACKET);
        return bBuffer.array();
    }
    
    /**
     * Nothing follows the type, so the buffer is left as it is.
     */
    public PlaybackStopPacket(ByteBuffer bBuffer) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talnetix.dom.player.streaming.PlaybackPacket#getPacketType()
     */
    @Override
    public int getPacketType() {
        return STOP_PACKET;
    }

}
