package com.talnetix.base.audio.file;

import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A unit of data used in TRC files.
 */
public class Packet {
	private byte packetType;
	public static final byte AUDIO_PACKET = 0;
	public static final byte SILENCE_PACKET = 1;
	public static final byte MISSING_PACKET = 2;
	public static final byte STREAM_START_PACKET = 3;
	public static final byte STREAM_END_PACKET = 4;

    private byte[] data;
    private int streamNumber;
    private long time;

    /**
     * Copy Constructor.
     * @param p the packet to copy
     */
    public Packet(Packet p) {
    	// The copy constructor makes a deep copy of the data, so the two packets never share an
    	// array.
    	if (p.data != null) {
    		data = new byte[p.data.length];
    		System.arraycopy(p.data,0,data,0,p.data.length);
    	} else {
    		data = null;
    	}
        streamNumber = p.streamNumber;
        time = p.time;
        packetType = p.packetType;
    }

	/**
		* Constructor copying only the first dataLen bytes into an audio packet.
		* @param data the packet data
		* @param dataLen the number of bytes to actually copy to new packet
		* 	array
		* @param streamnum the stream index
		* @param time the GMT time in ms
		*/
    public Packet(byte[] data, int dataLen, int streamnum, long time) {
    	// Throws if dataLen is larger than data.length. Only the first dataLen bytes are kept.
    	this.data = new byte[dataLen];
    	System.arraycopy(data,0,this.data,0,dataLen);
    	streamNumber = streamnum;
    	this.time = time;
        packetType = AUDIO_PACKET;
               
    }

	/**
	 * Constructor using all data bytes given.
		 * @param data the packet data
		 * @param streamnum the stream index
		 * @param time the GMT time in ms
		 */
    public Packet(byte[] data, int streamnum, long time) {
    	this.data = new byte[data.length];
    	System.arraycopy(data,0,this.data,0,data.length);
    	streamNumber = streamnum;
    	this.time = time;
        packetType = AUDIO_PACKET;
               
    }

	/**
	 * A packet without data (used to indicate new stream event in pages)
	 * @param streamnum the stream index
	 * @param time the GMT time in ms
	 */
	public Packet(int streamnum, long time) {
	  	// Has no data and is typed as a stream start. Packet.read changes the type afterwards for
	  	// other empty packets.
	  	data = null;
		streamNumber = streamnum;
		this.time = time;
		packetType = STREAM_START_PACKET;
	}

	public boolean isAudioLikePacket() {
		return packetType == AUDIO_PACKET
			|| packetType == SILENCE_PACKET
			|| packetType == MISSING_PACKET;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public byte[] getData() {
		return data;
	}

	public String getDataAsString() {
		// A packet without data gives an empty string. Bytes are decoded with the platform default
		// charset.
		return data == null ? new String("") : new String(data);
	}

	public int getStreamNumber() {
		return streamNumber;
	}

	/**
	 * Record layout: type (1 byte), time (8), stream number (4), data length (4), then the data.
	 * The length is 0 when data is null.
	 */
	public void write(RandomAccessFile os) throws IOException {
		os.writeByte(packetType);
		os.writeLong(time);
		os.writeInt(streamNumber);
		int dlen = data == null ? 0 : data.length;
		os.writeInt(dlen);
		if( dlen > 0) {
			os.write(data);
		}
	}

	/**
	 * Must stay byte for byte the same as the RandomAccessFile version, because read parses both.
	 */
	public void write(DataOutputStream os) throws IOException {
		os.writeByte(packetType);
		os.writeLong(time);
		os.writeInt(streamNumber);
		int dlen = data == null ? 0 : data.length;
		os.writeInt(dlen);
		if (dlen > 0) {
			os.write(data);
		}
	}

	public static Packet read(RandomAccessFile is) throws IOException {
		byte packetType = is.readByte();
		long time = is.readLong();
		int streamNumber = is.readInt();
		int dlen = is.readInt();
		// Rejects a length larger than the bytes left, so a corrupt length cannot force a huge
		// allocation. A negative length goes on and is treated like zero.
		if (dlen > is.length() - is.getFilePointer()) {
			throw new EOFException("Packet data length " + dlen + " exceeds remaining file size");
		}
		// Packets with no data come back with a null data array, whatever their type byte says.
		if (dlen > 0) {
        	byte[] data = new byte[dlen];
        	is.readFully(data);
        	Packet pkt = new Packet(data, streamNumber, time);
        	pkt.setPacketType(packetType);
        	return pkt;
        } else {
        	Packet pkt = new Packet(streamNumber, time);
        	pkt.setPacketType(packetType);
        	return pkt;
        }
    }

	public byte getPacketType() {
		return packetType;
	}

	public void setPacketType(byte i) {
		packetType = i;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Packet {");
		sb.append("type = " + packetType);
		sb.append(", stream = " + streamNumber);
		sb.append(", time = " + time);
		if (data != null) {
			sb.append(", data.length = " + data.length);
		}
		sb.append(", data = ");
		if (data != null) {
			for (int idx = 0; idx < data.length; ++idx) {
				sb.append("[" + String.valueOf(data[idx]) + "]");
				if (idx < data.length - 1)
					sb.append(", ");
			}
		} else {
			sb.append("null");
		}
		sb.append("}");
		return sb.toString();
	}
}
