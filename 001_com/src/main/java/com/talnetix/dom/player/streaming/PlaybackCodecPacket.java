/*
 * Carries codec names, either one codec for one output line or a newline-separated list when the
 * line field is -1. The static builders write type, line and length (12 bytes) plus the UTF-8
 * text, and the constructor reads them back after the decoder has read the type.
 */
package com.talnetix.dom.player.streaming;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class PlaybackCodecPacket extends PlaybackPacket {
    public PlaybackCodecPacket(ByteBuffer bBuffer) {
        outputLine = bBuffer.getInt();
        int dataLen = bBuffer.getInt();
        // The length is checked against what is left, as in the audio packet, before the array is
        // made.
        if (dataLen < 0 || dataLen > bBuffer.remaining()) {
            throw new BufferUnderflowException();
        }
        data = new byte[dataLen];
        bBuffer.get(data);

        try {
            String codecString = new String(data, "UTF-8"); //$NON-NLS-1$
            // Only one of codec and codecs is set; the other stays null, so callers check
            // isSingleChannel first.
            if (isSingleChannel()) {
                codec = codecString;
            } else {
                codecs = codecString.split("\n"); //$NON-NLS-1$
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    public String getCodec() {
        return codec;
    }

    /**
     * Any line number other than -1, including negatives, counts as single-channel.
     */
    public boolean isSingleChannel() {
        return outputLine != -1;
    }

    public int getOutputLine() {
        return outputLine;
    }

    public String[] getCodecs() {
        return codecs;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talnetix.dom.player.streaming.PlaybackPacket#getPacketType()
     */
    @Override
    public int getPacketType() {
        return CODEC_PACKET;
    }

    /**
     * Each name is followed by a newline, including the last; split drops the trailing empty part,
     * so {"a","b"} gives "a\nb\n" and decodes back to two names. An empty array gives a 12-byte
     * packet that decodes to one empty name.
     */
    public static byte[] getCodecData(String[] codecs) {
        StringBuffer buf = new StringBuffer();
        int i;
        for (i = 0; i < codecs.length; i++) {
            buf.append(codecs[i]);
            buf.append('\n');
        }
        String codecString = buf.toString();
        try {
            byte[] codecBytes = codecString.getBytes("UTF-8"); //$NON-NLS-1$
            ByteBuffer bBuffer = ByteBuffer.allocate(12 + codecBytes.length);
            bBuffer.putInt(PlaybackPacket.CODEC_PACKET);
            bBuffer.putInt(-1);
            bBuffer.putInt(codecBytes.length);
            bBuffer.put(codecBytes);
            return bBuffer.array();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the given line in place of -1, so the receiver decodes the text as a single codec
     * name.
     */
    public static byte[] getCodecData(String codec, int outputLine) {
        try {
            byte[] codecBytes = codec.getBytes("UTF-8"); //$NON-NLS-1$
            ByteBuffer bBuffer = ByteBuffer.allocate(12 + codecBytes.length);
            bBuffer.putInt(PlaybackPacket.CODEC_PACKET);
            bBuffer.putInt(outputLine);
            bBuffer.putInt(codecBytes.length);
            bBuffer.put(codecBytes);
            return bBuffer.array();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    private byte[] data;

    private String codec;

    private String[] codecs;

    private int outputLine;
}
