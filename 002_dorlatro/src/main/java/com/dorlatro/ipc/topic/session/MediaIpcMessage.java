/*
 * Carries one media event of a session (a stream start, segment, gap, event or end) as a fixed
 * header plus an opaque payload, and converts it to and from a byte array. The header holds type,
 * sequence number, session id, stream number and timestamp; the payload bytes are encoded
 * separately by the payload class that matches the type. toString decodes the payload with that
 * class to print a readable dump. MediaIpcMessageSequencer orders these messages by timestamp,
 * type and stream number.
 */
package com.dorlatro.ipc.topic.session;

import com.dorlatro.debug.HexDumpUtility;
import com.dorlatro.ipc.IpcMessage;
import com.dorlatro.ipc.IpcPayloadDataFormat;
import com.dorlatro.util.DateUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class MediaIpcMessage implements IpcMessage {
	//
	// Members
	//
	public MediaIpcMessageType messageType;
	public long sequenceNumber;
	public String sessionId;

	public int streamNumber;
	public long timeStamp;	// (msecs since 1970)

	// Depends on message type
	public IpcPayloadDataFormat payloadFormat;
	public byte[] messagePayload;

	//
	// Constructors
	//
	public MediaIpcMessage() {
		// Every header field starts non-null so toByteArray can run on a fresh instance; a null
		// sessionId would make writeUTF throw NullPointerException.
		messageType = MediaIpcMessageType.AUDIO_STREAM_START;
		sequenceNumber = 0L;
		sessionId = "";

		streamNumber = 0;
		timeStamp = 0L;	// (msecs since 1970)

		// Depends on message type
		payloadFormat = IpcPayloadDataFormat.RAW;
		messagePayload = null;
	}

	@Override
	public byte[] toByteArray() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		try {
			// Layout: 1 byte type, 8 sequence, 2-byte length plus modified UTF-8 session id, 4
			// stream, 8 timestamp, 1 format, 4 payload length, payload. With an empty session id
			// and no payload that is 1+8+2+4+8+1+4 = 28 bytes.
			dos.write(this.messageType.value() & 0xff);
			dos.writeLong(this.sequenceNumber);
			// writeUTF throws UTFDataFormatException when the encoded id exceeds 65535 bytes.
			dos.writeUTF(this.sessionId);

			dos.writeInt(this.streamNumber);
			dos.writeLong(this.timeStamp);

			// Depends on message type
			dos.write(this.payloadFormat.value() & 0xff);
			int dataLen = (this.messagePayload == null) ? 0 : this.messagePayload.length; 
			dos.writeInt(dataLen);
			if(dataLen > 0) {
				dos.write(this.messagePayload);
			}
		} finally {
			try {
				dos.close();
			} catch(IOException e) {
				// Ignore
			}			
		}

		return baos.toByteArray();
	}

	@Override
	public void fromByteArray(byte[] data) throws IOException {
		// Null or empty input leaves every field unchanged.
		if(data == null || data.length <= 0) {
			return;
		}

		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);

		try {
			// Fields must be read in the same order toByteArray writes them; at end of input
			// read() returns -1, which masks to 255 and makes valueOf throw
			// IllegalArgumentException.
			this.messageType = MediaIpcMessageType.valueOf((0xff & dis.read()));
			this.sequenceNumber = dis.readLong();
			this.sessionId = dis.readUTF();

			this.streamNumber = dis.readInt();
			this.timeStamp = dis.readLong();

			this.payloadFormat = IpcPayloadDataFormat.valueOf((0xff & dis.read()));
			int dataLen = dis.readInt();
			// A length of zero or less leaves messagePayload null.
			this.messagePayload = null;
			if(dataLen > 0) {
				// Checks the declared length against the remaining bytes before allocating, so a
				// corrupt length fails with IOException instead of creating a large array.
				if(dataLen > dis.available()) {
					throw new IOException("Expected " + dataLen + " but only " + dis.available() + " payload bytes remain");
				}
				this.messagePayload = new byte[dataLen];
				if(dataLen > 0) {
					int dataRead = dis.read(this.messagePayload); 
					if(dataRead != dataLen) {
						throw new IOException("Expected " + dataLen + " but read " + dataRead + " payload bytes");
					}
				}
			}
		} finally {			
			try {
				dis.close();
			} catch(IOException e) {
				// Ignore
			}
		}
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("MEDIA " + this.messageType.toString() + " " + this.sessionId + "\n");
		sb.append("SEQ NO: " + this.sequenceNumber + "\n");
		sb.append("STREAM: " + this.streamNumber + "\n");
		sb.append("TIME: " + DateUtility.getSdfISO8601().format(new Date(this.timeStamp)) + "\n");

		if(this.messagePayload != null) {
			sb.append("DATA FORMAT: " + this.payloadFormat.toString() + "\n");

			// Each case decodes the payload with the matching payload class; a decode IOException
			// appends an ERROR line, and the break inside the catch leaves the switch, skipping
			// the field lines.
			switch(this.messageType) {
			case DATA_STREAM_START:
			{
				DataStreamStartPayload p = new DataStreamStartPayload();
				try {
					p.fromByteArray(this.messagePayload);
				} catch(IOException e) {
					sb.append("ERROR: " + e.getMessage());
					break;
				}

				// No newline after the codec here; the custom-properties line supplies its own
				// leading one.
				sb.append("CODEC: " + p.mediaFormat.codecType.toString());
				if(p.mediaFormat.customProperties != null) {
					sb.append("\nCUSTOM [" + p.mediaFormat.customProperties.length + "]:\n" + 
							HexDumpUtility.format(p.mediaFormat.customProperties, 0));
				}
			}
			break;
			case AUDIO_STREAM_START:
			{
				AudioStreamStartPayload p = new AudioStreamStartPayload();
				try {
					p.fromByteArray(this.messagePayload);
				} catch(IOException e) {
					sb.append("ERROR: " + e.getMessage());
					break;
				}

				sb.append("CODEC: " + p.mediaFormat.codecType.toString() + "\n");
				sb.append("SAMPLE RATE: " + p.mediaFormat.sampleRate + "\n");
				sb.append("BITS PER SAMPLE: " + p.mediaFormat.bitsPerSample + "\n");
				sb.append("CHANNELS: " + p.mediaFormat.noOfChannels + "\n");
				sb.append("FRAME RATE: " + p.mediaFormat.frameRate + "\n");
				sb.append("BYTES PER FRAME: " + p.mediaFormat.bytesPerFrame + "\n");
				sb.append("BIG ENDIAN: " + p.mediaFormat.isBigEndian);
				if(p.mediaFormat.customProperties != null) {
					sb.append("\nCUSTOM [" + p.mediaFormat.customProperties.length + "]:\n" + 
							HexDumpUtility.format(p.mediaFormat.customProperties, 0));
				}
			}
			break;
			case DATA_EVENT:
			{
				DataEventPayload p = new DataEventPayload();
				try {
					p.fromByteArray(this.messagePayload);
				} catch(IOException e) {
					sb.append("ERROR: " + e.getMessage());
					break;
				}

				if(p.eventData != null) {
					sb.append("DATA [" + p.eventData.length + "]:\n" + HexDumpUtility.format(p.eventData, 0));
				}
			}
			break;
			case AUDIO_SEGMENT:
			{
				AudioSegmentPayload p = new AudioSegmentPayload();
				try {
					p.fromByteArray(this.messagePayload);
				} catch(IOException e) {
					sb.append("ERROR: " + e.getMessage());
					break;
				}

				sb.append("DURATION: " + p.duration + "\n");
				if(p.samples != null) {
					sb.append("SAMPLES [" + p.samples.length + "]:\n" + HexDumpUtility.format(p.samples, 0));
				}
			}
			break;
			case AUDIO_GAP:
			{
				AudioGapPayload p = new AudioGapPayload();
				try {
					p.fromByteArray(this.messagePayload);
				} catch(IOException e) {
					sb.append("ERROR: " + e.getMessage());
					break;
				}

				sb.append("DURATION: " + p.duration);
			}
			break;
			// STREAM_END has no payload class here, so only the data format line is printed for
			// it.
			default:
				break;
			}
		}

		return sb.toString();
	}
}
