/*
 * Java side of a JNI bridge to the native "dspcard" library, which the static block loads before
 * any instance exists. Outgoing packets are serialized into one reusable 4096-byte buffer and
 * handed to native putPacket together with their type and length. Incoming packets come from
 * native getPacket as byte arrays that begin with an 11-byte header. readPacket decodes that
 * header and passes the payload to a Packet subclass chosen by type. The constructor registers
 * itself as the instance that getInstance returns, so getInstance yields null until one is built,
 * and yields the latest if several are.
 */
package com.talnetix.dom.telephony.dsp;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CPPBridge {
    public native void initialize();
    public native void shutdown();
    public native void startRecording();
    public native void stopRecording();
    public native void setPlayback(boolean enable);
    public native void setMonitoring(int linkType);
    public native int getNumberOfChannels(int waveId);

    /**
     * Masks to 0..255, so a byte of -1 (0xFF) becomes 255 instead of sign-extending to -1.
     */
    private static long unsignedByteToLong(byte b) {
        return (long) b & 0xFF;
    }

    private static int unsignedByteToInt(byte b) {
        return (int) b & 0xFF;
    }

    public static CPPBridge getInstance() {
        return sInstance;
    }

    /**
     * write fills sendBuffer from position 0, flip sets the limit to the bytes written, and clear
     * resets it for the next call. The whole backing array goes to native code, with getLength
     * giving the meaningful byte count.
     */
    public void sendPacket(Packet packet) {
        packet.write(sendBuffer);
        sendBuffer.flip();
        putPacket((byte) packet.getType(), packet.getLength(), sendBuffer.array());
        sendBuffer.clear();
    }

    /**
     * Header layout: byte 0 is the type, bytes 1-2 are the little-endian payload length, and bytes
     * 3-10 are the timestamp. For example, length bytes 0x10 and 0x01 give 16 + 256 = 272. Returns
     * null for a null array, an array shorter than the header, or an unknown type.
     */
    public Packet readPacket() {
        byte[] packetBytes = getPacket();
        if (packetBytes == null || packetBytes.length < 11)
            return null;
        int packetType = unsignedByteToInt(packetBytes[0]);
        int packetLength = unsignedByteToInt(packetBytes[1]) + (unsignedByteToInt(packetBytes[2]) << 8);
        // Timestamp is stored as a little-endian 64-bit value.
        long time = unsignedByteToLong(packetBytes[3])
                + (unsignedByteToLong(packetBytes[4]) << 8)
                + (unsignedByteToLong(packetBytes[5]) << 16)
                + (unsignedByteToLong(packetBytes[6]) << 24)
                + (unsignedByteToLong(packetBytes[7]) << 32)
                + (unsignedByteToLong(packetBytes[8]) << 40)
                + (unsignedByteToLong(packetBytes[9]) << 48)
                + (unsignedByteToLong(packetBytes[10]) << 56);
        // The wrapped buffer's position starts at offset 11, so read sees only the payload. wrap
        // throws IndexOutOfBoundsException if the declared length runs past the array's end.
        ByteBuffer buffer = ByteBuffer.wrap(packetBytes, 11, packetLength);

        Packet packet = null;
        switch (packetType) {
            // Trigger packet.
            case Packet.PK_TRIGGER: {
                packet = new TriggerPacket(time);
                packet.read(buffer);
                break;
            }

            // CLI packet.
            case Packet.PK_CLI: {
                packet = new CliPacket(time);
                packet.read(buffer);
                break;
            }

            case Packet.PK_DTMF: {
                packet = new DtmfPacket(time);
                packet.read(buffer);
                break;
            }

            // Recorded data packet.
            case Packet.PK_RECORDED_DATA: {
                packet = new RecordedDataPacket(time);
                packet.read(buffer);
                break;
            }

            // Error packet.
            case Packet.PK_ERROR: {
                packet = new ErrorPacket(time);
                packet.read(buffer);
                break;
            }

            // Ring trigger packet.
            case Packet.PK_RING_TRIGGER: {
                packet = new RingTriggerPacket(time);
                packet.read(buffer);
                break;
            }
        }
        return packet;
    }

    private native byte[] getPacket();

    private native void putPacket(byte type, int length, byte[] data);

    /**
     * Shared by every sendPacket call on this instance. A packet that writes more than 4096 bytes
     * makes put throw BufferOverflowException.
     */
    private ByteBuffer sendBuffer = ByteBuffer.allocate(4096);
    private static CPPBridge sInstance = null;
    private static Logger logger;

    static {
        // Load the library with native methods.
        System.loadLibrary("dspcard");

        logger = LoggerFactory.getLogger("com.talnetix.dom.telephony.dsp");
    }

    public CPPBridge() {
        logger.info("CPP Bridge for DSP Provider starting.");
        // Each new instance replaces the previous one as the instance getInstance returns.
        sInstance = this;
        logger.info("CPP Bridge for DSP Provider ready.");
    }
}
