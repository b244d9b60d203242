/*
 * Serializes an audio segment as an 8-byte duration, a 4-byte sample count and the raw sample
 * bytes, and reads that layout back into the public fields; MediaIpcMessage.toString decodes
 * AUDIO_SEGMENT payloads with it.
 */
package com.dorlatro.ipc.topic.session;

import com.dorlatro.ipc.IpcMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class AudioSegmentPayload implements IpcMessage {
	//
	// Members
	//
	public long duration;
	public byte[] samples = null;

	@Override
	public byte[] toByteArray() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
	
		try {		
			// Write duration
			dos.writeLong(duration);		
			
			// Write samples and associated metadata
			int dataLen = (samples == null) ? 0 : samples.length; 
			dos.writeInt(dataLen);
			if(dataLen > 0) {
				dos.write(samples);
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
		// Empty or null input leaves both fields unchanged; input shorter than 12 bytes fails with
		// EOFException from readLong or readInt.
		if(data == null || data.length <= 0) {
			return;
		}
	
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
	
		try {			
			// Read duration
			duration = dis.readLong();
			
			// Reset data
			samples = null;
	
			// Read samples and associated metadata
			int dataLen = dis.readInt();
			if(dataLen > 0) {
				// A length larger than the bytes left is rejected before allocating; a zero or
				// negative length leaves samples null.
				if(dataLen > dis.available()) {
					throw new IOException("Expected " + dataLen + " but only " + dis.available() + " samples bytes remain");
				}
				samples = new byte[dataLen];
				if(dataLen > 0) {
					int dataRead = dis.read(samples);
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
