/*
 * Serializes an opaque event byte array as a 4-byte length followed by the bytes, and reads that
 * layout back; MediaIpcMessage.toString decodes DATA_EVENT payloads with it.
 */
package com.dorlatro.ipc.topic.session;

import com.dorlatro.ipc.IpcMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class DataEventPayload implements IpcMessage {
	//
	// Members
	//
	public byte[] eventData = null;

	@Override
	public byte[] toByteArray() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
	
		try {			
			// Write data and associated metadata
			int dataLen = (eventData == null) ? 0 : eventData.length; 
			dos.writeInt(dataLen);
			if(dataLen > 0) {
				dos.write(eventData);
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
		// Empty or null input keeps the previous eventData; otherwise the field is cleared before
		// the length is read.
		if(data == null || data.length <= 0) {
			return;
		}
	
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
	
		try {			
			// Reset data
			eventData = null;
	
			// Read data and associated metadata
			int dataLen = dis.readInt();
			if(dataLen > 0) {
				// The length is checked against the bytes remaining before allocating; a negative
				// length leaves eventData null.
				if(dataLen > dis.available()) {
					throw new IOException("Expected " + dataLen + " but only " + dis.available() + " samples bytes remain");
				}
				eventData = new byte[dataLen];
				if(dataLen > 0) {
					int dataRead = dis.read(eventData);
					if(dataRead != dataLen) {
						throw new IOException("Expected " + dataLen + " but read " + dataRead + " samples bytes");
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
}
