/*
 * Represents one record of a TRC stream: a type byte, a timestamp, a stream number and an optional
 * payload, and moves it to and from binary data streams. write emits the type, an 8-byte time, a
 * 4-byte stream number, a 4-byte payload length and then the payload. read consumes the same
 * fields in the same order, so the two methods must change together. Payload arrays are held by
 * reference, also by the copy constructor, so packets built from one another share their bytes.
 */
package com.dorlatro.file.trc;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TrcFilePacket {

    private byte[] data;
    private int streamNumber;
    private long time;
    private byte packetType;

    /**
     * Reads exactly dataLen bytes in chunks of at most 16384, so the first buffer is sized by the
     * chunk and not by a length taken from the stream. Example: dataLen 40000 needs at least three
     * reads, of up to 16384, 16384 and 7232 bytes, and shorter reads just loop again. Each read is
     * capped at what remains, so bytes of the next packet stay in the stream.
     */
    private static byte[] readData(DataInputStream dis, int dataLen) throws IOException {
        int chunkLen = Math.min(dataLen, 16384);
        ByteArrayOutputStream bos = new ByteArrayOutputStream(chunkLen);
        byte[] buf = new byte[chunkLen];
        int total = 0;
        while (total < dataLen) {
            int n = dis.read(buf, 0, Math.min(buf.length, dataLen - total));
            if (n < 0) {
                break;
            }
            bos.write(buf, 0, n);
            total += n;
        }
        // The loop ends early only at end of stream, so a short payload fails here instead of
        // coming back truncated.
        if (total != dataLen) {
            throw new IOException("Expected " + dataLen + " but read " + total + " bytes in packet");
        }
        return bos.toByteArray();
    }

    /**
     * Starts as a stream start packet with no payload; read overwrites every field.
     */
    public TrcFilePacket() {
        this.data = null;
        this.streamNumber = 0;
        this.time = 0L;
        this.packetType = TrcFileConstants.STREAM_START_PACKET;
    }

    public TrcFilePacket(TrcFilePacket pkt) {
        this.data = pkt.data;
        this.streamNumber = pkt.streamNumber;
        this.time = pkt.time;
        this.packetType = pkt.packetType;
    }

    public TrcFilePacket(byte[] data, int dataLen, int streamNumber, long time, byte packetType) {
        this.data = data;
        this.streamNumber = streamNumber;
        this.time = time;
        this.packetType = packetType;
    }

    public TrcFilePacket(int streamNumber, long time, byte packetType) {
        this.data = null;
        this.streamNumber = streamNumber;
        this.time = time;
        this.packetType = packetType;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getStreamNumber() {
        return streamNumber;
    }

    public void setStreamNumber(int streamNumber) {
        this.streamNumber = streamNumber;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public byte getPacketType() {
        return packetType;
    }

    public void setPacketType(byte packetType) {
        this.packetType = packetType;
    }

    /**
     * True for audio, silence and missing packets; every other type gives false.
     */
    public boolean isAudioLikePacket() {
        return (packetType == TrcFileConstants.AUDIO_PACKET ||
                packetType == TrcFileConstants.SILENCE_PACKET ||
                packetType == TrcFileConstants.MISSING_PACKET);
    }

    /**
     * The written length comes from the array, with 0 for null, so a packet with a 3-byte payload
     * takes 1 + 8 + 4 + 4 + 3 = 20 bytes.
     */
    public void write(DataOutputStream dos) throws IOException {
        int dataLen = 0;

        dos.writeByte(packetType);
        dos.writeLong(time);
        dos.writeInt(streamNumber);
        dataLen = (data == null ? 0 : data.length);
        dos.writeInt(dataLen);
        if (dataLen > 0) {
            dos.write(data);
        }
    }

    public void read(DataInputStream dis) throws IOException {
        int dataLen = 0;

        packetType = dis.readByte();
        time = dis.readLong();
        streamNumber = dis.readInt();
        // This is cleared before the length is read, so a length of zero or below leaves null
        // instead of the previous payload.
        data = null;
        dataLen = dis.readInt();
        if (dataLen > 0) {
            data = readData(dis, dataLen);
        }
    }

    /**
     * Prints each payload byte as a signed decimal, so the bytes {1, -2} give "data = [1], [-2]".
     */
    public String toString() {

        StringBuffer sb = new StringBuffer();
        int idx;

        sb.append("Packet {");
        sb.append("type = " + packetType);
        sb.append(", stream = " + streamNumber);
        sb.append(", time = " + time);
        if (data != null) {
        	sb.append(", data.length = " + data.length);
        }

        sb.append(", data = ");
        if (data != null) {
            for (idx = 0 ; idx < data.length ; idx++) {
                sb.append("[" + String.valueOf(data[idx]) + "]");
                if (idx < data.length-1) {
                    sb.append(", ");
                }
            }
        }
        else {
            sb.append("null");
        }
        sb.append("}");

        return sb.toString();
    }
}
