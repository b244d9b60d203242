package com.dorlatro.file.trcx;

import com.dorlatro.debug.HexDumpUtility;
import com.dorlatro.file.CRCUtility;
import com.dorlatro.file.MarkMatcher;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * TRCX packet.
 * <br><br>Note that {@code globalSequenceNumber} is not public and not set via constructor.
 *         It is set by a TrcxFileWriter when the buffered packets are written, after
 *         they have been sorted by time position.
 */
public class TrcxFilePacket {
	
	// this is the application level packet type
	protected TrcxPacketType packetType;
	
	// this is the global sequence number across all streams
	protected long   globalSequenceNumber;
	
	// this is millisecond time of first sample in packet
	protected long   timePosition;
	
	// this is the duration of time position of sample block in milliseconds
	// can be actual or estimated
	protected long   timeDuration;

	// this is the stream number for the stream sequence ordered data in this packet
	protected int    streamNumber;
	
	// this is the sequence number of the stream sequence ordered data in this packet
	protected long   streamSequenceNumber;
	
	// this is the packet data from the source media
	protected byte[] data;
	

	public TrcxFilePacket() {
		this(TrcxPacketType.METADATA_STREAM_START, 0, 0, 0, 0L, null);
	}
	
	public TrcxFilePacket(TrcxPacketType packetType, long timePosition, long timeDuration, 
			              int streamNumber, long streamSequenceNumber) {
		this(packetType, timePosition, timeDuration, 
	         streamNumber, streamSequenceNumber, null);
	}
	
	public TrcxFilePacket(TrcxPacketType packetType, long timePosition, long timeDuration, 
			              int streamNumber, long streamSequenceNumber, byte[] data) {
		if (timePosition < 0)
			throw new IllegalArgumentException("timePosition must be >= 0");
		if (timeDuration < 0)
			throw new IllegalArgumentException("timeDuration must be >= 0");		
		this.packetType = packetType;
		this.globalSequenceNumber = 0;
		this.timePosition = timePosition;
		this.timeDuration = timeDuration;
		this.streamNumber = streamNumber;
		this.streamSequenceNumber = streamSequenceNumber;
		this.data = data;
	}
	
	public TrcxPacketType getPacketType() {
		return packetType;
	}
	
	public long getGlobalSequenceNumber() {
		return globalSequenceNumber;
	}

	void setGlobalSequenceNumber(long globalSequenceNumber) {
		this.globalSequenceNumber = globalSequenceNumber;
	}

	public long getTimePosition() {
		return timePosition;
	}

	public long getTimeDuration() {
		return timeDuration;
	}

	public int getStreamNumber() {
		return streamNumber;
	}

	public long getStreamSequenceNumber() {
		return streamSequenceNumber;
	}

	public void setStreamSequenceNumber(long streamSequenceNumber) {
		this.streamSequenceNumber = streamSequenceNumber;
	}

	public byte[] getData() {
		return data;
	}

	private byte[] getPacketHeader() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(41);
		
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeLong(this.globalSequenceNumber);
		dos.write(packetType.value() & 0xFF);		
		dos.writeLong(this.timePosition);
		dos.writeLong(this.timeDuration);
		dos.writeInt(this.streamNumber);
		dos.writeLong(streamSequenceNumber);
		int dataLen = (data == null) ? 0 : data.length;
		dos.writeInt(dataLen);			
		dos.close();
		
		return baos.toByteArray();
	}

	public final void write(DataOutputStream dos) throws IOException {
		byte[] packetHeader = getPacketHeader();
		
		int crc = CRCUtility.getCRC(TrcxFileConstants.TRCX_PACKET_MARK);
		crc = CRCUtility.getCRC(packetHeader, crc);

		if ((data != null) && (data.length > 0)) {
			crc = CRCUtility.getCRC(data, crc);
		}
		
		dos.write(TrcxFileConstants.TRCX_PACKET_MARK);
		dos.writeInt(crc);
		dos.write(packetHeader);
		if ((data != null) && (data.length > 0)) {
			dos.write(data);
		}
	}

	/**
	 * Read packet.
	 * @param dis
	 * @throws TrcxSkipException strange bytes skipped over, may be multiple of these events tried
	 * @throws IOException error
	 */
	public final void read(DataInputStream dis) throws IOException {
		MarkMatcher matcher = new MarkMatcher(TrcxFileConstants.TRCX_PACKET_MARK);
		matcher.reset();

		// try mark - skip garbage
		while(!matcher.isMatching()) {
			byte b = dis.readByte();
			matcher.add(b);
		}

		int crcRead = dis.readInt();
		this.globalSequenceNumber = dis.readLong();
		packetType = TrcxPacketType.valueOf(dis.read() & 0xFF);
		this.timePosition = dis.readLong();
		this.timeDuration = dis.readLong();
		this.streamNumber = dis.readInt();
		this.streamSequenceNumber = dis.readLong();

		data = null;
		int dataLen = dis.readInt();
		if (dataLen > 0) {
			data = readData(dis, dataLen);
		}
		
		byte[] packetHeader = getPacketHeader();
		
		int crc = CRCUtility.getCRC(TrcxFileConstants.TRCX_PACKET_MARK);
		crc = CRCUtility.getCRC(packetHeader, crc);

		if ((data != null) && (data.length > 0)) {
			crc = CRCUtility.getCRC(data, crc);
		}
		
		if (crcRead != crc) {
			throw new TrcxChecksumException();
		}

		if (matcher.getAddCnt() != TrcxFileConstants.TRCX_PACKET_MARK.length) {
			throw new TrcxSkipException("Junk data before packet "+globalSequenceNumber+" in TRCX file: "+(matcher.getAddCnt()-TrcxFileConstants.TRCX_PACKET_MARK.length)+" bytes");
		}
	}

	private static byte[] readData(DataInputStream dis, int dataLen) throws IOException {
		byte[] chunk = new byte[Math.min(dataLen, 8192)];
		ByteArrayOutputStream buf = new ByteArrayOutputStream(chunk.length);
		int dataRead = 0;
		while (dataRead < dataLen) {
			int n = dis.read(chunk, 0, Math.min(chunk.length, dataLen - dataRead));
			if (n < 0) break;
			buf.write(chunk, 0, n);
			dataRead += n;
		}
		if (dataRead != dataLen) {
			throw new IOException("Expected "+dataLen+" but read "+dataRead+" data bytes");
		}
		return buf.toByteArray();
	}

	public String toString() {
	    StringBuffer sb  = new StringBuffer();
	    sb.append("TRCX Packet {");
	    sb.append("seqNo = "+globalSequenceNumber);
	    sb.append(", type = "+this.packetType);
	    sb.append(", timePosition = "+this.timePosition);
	    sb.append(", timeDuration = "+this.timeDuration);
	    sb.append(", streamNo = "+this.streamNumber);
	    sb.append(", streamSeqNo = "+this.streamSequenceNumber);
	    if (this.data != null)
	    	sb.append(", data ["+this.data.length+"]:\n"+HexDumpUtility.format(this.data,0));
	    sb.append("\n}");
	    return sb.toString();
	}
}
