package com.dorlatro.ipc.topic.session;

import com.dorlatro.ipc.IpcMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Wire form is the 8-byte duration (ms) of the gap in the audio stream.
 */
public class AudioGapPayload implements IpcMessage {
	//
	// Members
	//
	public long duration;

	@Override
	public byte[] toByteArray() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
	
		try {		
			// Write duration
			dos.writeLong(duration);		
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
		// Null or empty input leaves the duration as it was, as AudioSegmentPayload does.
		if(data == null || data.length <= 0) {
			return;
		}
	
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
	
		try {			
			// Read duration
			duration = dis.readLong();
		} finally {			
			try {
				dis.close();
			} catch(IOException e) {
				// Ignore
			}
		}
	}
}
