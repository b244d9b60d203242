/*
 * Decodes one received datagram into a packet object. The first 4 bytes, read big-endian, choose
 * the subclass, which reads the rest of the same buffer.
 */
package com.talnetix.dom.player.streaming;

import java.nio.ByteBuffer;

public class PacketDecoder {
    
    public static int getMaxPacketLength() {
        return 700;
    }

    public PlaybackPacket getPacket(byte[] bytes, int length) {
        // Only the first length bytes are copied into a new buffer, so the caller may reuse its
        // byte array; fewer than 4 bytes makes getInt throw BufferUnderflowException.
        bBuffer = ByteBuffer.allocate(length);
        bBuffer.put(bytes, 0, length);
        bBuffer.rewind();
        int packetType = bBuffer.getInt();
        PlaybackPacket p = null;
        switch(packetType) {
            case PlaybackPacket.AUDIO_PACKET:
                p = new PlaybackAudioPacket(bBuffer);
                break;
            case PlaybackPacket.STOP_PACKET:
                p = new PlaybackStopPacket(bBuffer);
                break;
            case PlaybackPacket.CODEC_PACKET:
                p = new PlaybackCodecPacket(bBuffer);
                break;
            // Unknown type numbers, including 2, which has no constant, give null.
            default:
                break;
        }
        return p;
        
    }
   
    private ByteBuffer bBuffer;

}
