/*
 * Carries one session-level message as a header of type, sequence number, session id and timestamp
 * plus an opaque payload, converting it to and from a byte array and to readable text. It mirrors
 * MediaIpcMessage without the stream number, and defaults to an ANNOUNCEMENT with an XML payload
 * format.
 */
package com.dorlatro.ipc.topic.session;

import com.dorlatro.ipc.IpcMessage;
import com.dorlatro.ipc.IpcPayloadDataFormat;
import com.dorlatro.util.DateUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class SessionIpcMessage implements IpcMessage {
	//
	// Members
	//
	public SessionIpcMessageType messageType;
	public long sequenceNumber;
	public String sessionId;
	
	public long timeStamp;	// (msecs since 1970)

	// Depends on message type
	public IpcPayloadDataFormat payloadFormat;
	public byte[] messagePayload;
	
	//
	// Constructors
	//
	public SessionIpcMessage() {
		// Every field starts non-null except the payload, so toByteArray works on a fresh
		// instance; a null payload is written as length 0.
		this.messageType = SessionIpcMessageType.ANNOUNCEMENT;
		this.sequenceNumber = 0;
		this.sessionId = "";
		
		this.timeStamp = 0;	// (msecs since 1970)
	
		// Depends on message type
		this.payloadFormat = IpcPayloadDataFormat.XML;
		this.messagePayload = null;
	}

	@Override
	public byte[] toByteArray() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		try {
			// Layout: 1 byte type, 8 sequence, 2-byte length plus modified UTF-8 session id, 8
			// timestamp, 1 format, 4 payload length, payload; an empty id with no payload gives
			// 1+8+2+8+1+4 = 24 bytes.
			dos.write(this.messageType.value() & 0xff);
			dos.writeLong(this.sequenceNumber);
			dos.writeUTF(this.sessionId);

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
		// Null or empty input keeps every field as it was.
		if(data == null || data.length <= 0) {
			return;
		}

		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);

		try {
			// Must read in the written order; an exhausted stream gives -1, which the mask turns
			// into 255 before the lookup.
			this.messageType = SessionIpcMessageType.valueOf((0xff & dis.read()));
			this.sequenceNumber = dis.readLong();
			this.sessionId = dis.readUTF();
			
			this.timeStamp = dis.readLong();

			this.payloadFormat = IpcPayloadDataFormat.valueOf(0xff & dis.read());
			int dataLen = dis.readInt();
			// Zero or negative lengths leave messagePayload null.
			this.messagePayload = null;
			if(dataLen > 0) {
				// The length is checked against the bytes left before allocating the array.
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

		sb.append("SESSION " + this.messageType.toString() + " " + this.sessionId + "\n");
		sb.append("SEQ NO: " + this.sequenceNumber + "\n");
		sb.append("TIME: " + DateUtility.getSdfISO8601().format(new Date(this.timeStamp)));

		if(this.messagePayload != null) {
			sb.append("\n");
			sb.append("DATA FORMAT: " + this.payloadFormat.toString() + "\n");
			// The payload is printed as text decoded with the platform default charset.
			sb.append("META DATA [" + this.messagePayload.length + "]:\n" + new String(this.messagePayload));
		}
		
		return sb.toString();
	}
}
