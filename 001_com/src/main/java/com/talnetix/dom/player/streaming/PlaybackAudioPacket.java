/*
 * Builds and parses the audio packet: type, sequence number, a one-byte silence flag, line, time,
 * data length, then the data. getData writes the whole packet, while the constructor reads from a
 * buffer whose type has already been read by the decoder.
 */
package com.talnetix.dom.player.streaming;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PlaybackAudioPacket extends PlaybackPacket {
    
    public static byte[] getData(int seqNo, int line, long time,
            byte[] data,  int dataLength,  boolean replaceWithSilence ) {
        // For 160 data bytes this gives 4+4+2+4+8+4+160 = 186 bytes.
        int packetLength = 
            4 +  /* packetType */
            4 +  /* sequence Number */
            2 +  /* replaceWithSilence flag */
            4 +  /* line */
            8 +  /* time */
            4 +  /* data length field  */
            dataLength;
        ByteBuffer bBuffer = ByteBuffer.allocate(packetLength);
        bBuffer.putInt(AUDIO_PACKET);  /* packetType */
        bBuffer.putInt(seqNo);   /* sequence Number */
        // The flag takes one byte: 1 for true, 0 for false.
        bBuffer.put(replaceWithSilence ? (byte)0x01 : (byte)0);  
        bBuffer.putInt(line);   /* recording line */
        bBuffer.putLong(time);
        bBuffer.putInt(dataLength);
        bBuffer.put(data, 0, dataLength);
        return bBuffer.array();
    }
    
    public int getSequenceNumber() {
        return sequenceNumber;
    }
    
    public boolean isReplaceWithSilence() {
        return replaceWithSilence;
    }

    public long getTime() {
        return time;
    }

    public int getLine() {
        return line;
    }

    public byte[] getData() {
        return data;
    }

    public int getDataLength() {
        return data.length;
    }
     
    public PlaybackAudioPacket (ByteBuffer bBuffer) {
        sequenceNumber = bBuffer.getInt();
        // Only the byte value 1 reads as true; any other value is false.
        replaceWithSilence = (bBuffer.get() == (byte)1);
        line = bBuffer.getInt();
        time = bBuffer.getLong();
        int dataLen = bBuffer.getInt();
        // A negative length, or one larger than what is left, is rejected before any array is
        // made, so a corrupt length can't cause a large allocation.
        if (dataLen < 0 || dataLen > bBuffer.remaining()) {
            throw new BufferUnderflowException();
        }
        data = new byte[dataLen];
        bBuffer.get(data);
    }
    
    private int sequenceNumber;
    private boolean replaceWithSilence;
    private int line;
    private long time;
    private byte[] data;

    /* (non-Javadoc)
     * @see com.talnetix.dom.player.streaming.PlaybackPacket#getPacketType()
     */
    @Override
    public int getPacketType() {
        return AUDIO_PACKET;
    }
    

}
