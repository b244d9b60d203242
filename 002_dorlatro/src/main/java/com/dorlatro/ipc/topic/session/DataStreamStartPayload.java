/*
 * Wraps a DataMediaFormat as a message payload, delegating both directions to it; mediaFormat must
 * be set before toByteArray, and each decode replaces it with a new instance.
 */
package com.dorlatro.ipc.topic.session;

import com.dorlatro.ipc.IpcMessage;
import com.dorlatro.media.DataMediaFormat;

import java.io.IOException;

public class DataStreamStartPayload implements IpcMessage {
	//
	// Members
	//
	public DataMediaFormat mediaFormat;
	
	@Override
	public byte[] toByteArray() throws IOException {
		return mediaFormat.toByteArray();
	}

	@Override
	public void fromByteArray(byte[] data) throws IOException {
		mediaFormat = new DataMediaFormat();
		mediaFormat.fromByteArray(data);
	}
}
