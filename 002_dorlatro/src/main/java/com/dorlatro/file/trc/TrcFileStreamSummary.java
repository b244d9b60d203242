/*
 * Describes one media stream of a TRC file: the time span it covers, a packet rate and a codec
 * name. Both write overloads and read use one layout: start time, end time, packet rate, then the
 * codec in modified UTF-8 with a two-byte length prefix, so any change must reach all three. Codec
 * checks compare the stored name with fixed strings, and UNKNOWN is the default.
 */
package com.dorlatro.file.trc;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class TrcFileStreamSummary {

	private long startTime;
	private long endTime;
	private int packetRate;
	private String codec;
	
	public TrcFileStreamSummary() {
		this.startTime = 0L;
		this.endTime = 0L;
		this.packetRate = 0;
		this.codec = "UNKNOWN";
	}

	public TrcFileStreamSummary(long startTime, long endTime, int packetRate, String codec) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.packetRate = packetRate;
		this.codec = codec;
	}

	/**
	 * Two summaries are equal when all four fields match. The codec is compared with compareTo, so
	 * both codecs must be non-null.
	 */
	public boolean equals(Object obj) {		
		if (!(obj instanceof TrcFileStreamSummary)) return false;
		TrcFileStreamSummary other = (TrcFileStreamSummary)obj;
		return (startTime == other.startTime &&
				endTime == other.endTime &&
				packetRate == other.packetRate &&
				codec.compareTo(other.codec) == 0);
	}
	
	public int hashCode() {
		return super.hashCode();
	}
	
	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public int getPacketRate() {
		return packetRate;
	}

	public void setPacketRate(int packetRate) {
		this.packetRate = packetRate;
	}

	public String getCodec() {
		return codec;
	}

	public void setCodec(String codec) {
		this.codec = codec;
	}
	
	/**
	 * Inclusive at both ends: with start 100 and end 200, times 100 and 200 are active and 201 is
	 * not.
	 */
	public boolean isActive(long time) {
		return (startTime <= time && endTime >= time);
	}
	
	/**
	 * Each codec check is an exact, case-sensitive match against the stored name, which must not
	 * be null.
	 */
	public boolean isCodecUnknown() {
		return "UNKNOWN".compareTo(codec) == 0;
	}

	public boolean isCodecPcma() {
		return "PCMA".compareTo(codec) == 0;
	}

	public boolean isCodecPcmu() {
		return "PCMU".compareTo(codec) == 0;
	}

	public boolean isCodecSpeex() {
		return "SPEEX".compareTo(codec) == 0;
	}

	public boolean isCodecHqvq() {
		return "HQVQ".compareTo(codec) == 0;
	}

	public boolean isCodecAmbeVrp() {
		return "AMBE_VRP".compareTo(codec) == 0;
	}

	public boolean isCodecPcm() {
		return "PCM".compareTo(codec) == 0;
	}

	public void write(DataOutputStream dos) throws IOException {
		dos.writeLong(startTime);
		dos.writeLong(endTime);
		dos.writeInt(packetRate);
		// writeUTF uses a two-byte length prefix, so a codec whose encoding exceeds 65535 bytes
		// throws UTFDataFormatException.
		dos.writeUTF(codec);
	}

	/**
	 * Same layout as the stream version, written at the file's current position, so read can parse
	 * the bytes back.
	 */
	public void write(RandomAccessFile raf) throws IOException {
		raf.writeLong(startTime);
		raf.writeLong(endTime);
		raf.writeInt(packetRate);
		raf.writeUTF(codec);
	}

	public void read(DataInputStream dis) throws IOException {
		this.startTime = dis.readLong();
		this.endTime = dis.readLong();
		this.packetRate = dis.readInt();
		this.codec = dis.readUTF();
	}
	
	public String toString() {

        StringBuffer sb = new StringBuffer();

        sb.append("MediaStream {");
        sb.append("codec = " + codec);
        sb.append(", rate = " + packetRate);
        sb.append(", start at = " + startTime);
        sb.append(", end at = " + endTime + "}");

        return sb.toString();
    }
}
