/*
 * Wraps an AudioMediaFormat as a message payload, delegating both directions to it; mediaFormat
 * must be set before toByteArray, and each decode replaces it with a new instance.
 */
package com.dorlatro.ipc.topic.session;

import com.dorlatro.ipc.IpcMessage;
import com.dorlatro.media.AudioMediaFormat;

import java.io.IOException;

public class AudioStreamStartPayload implements IpcMessage {
	//
	// Members
	//
	public AudioMediaFormat mediaFormat;
	
	@Override
	public byte[] toByteArray() throws IOException {
		return mediaFormat.toByteArray();
	}

	@Override
	public void fromByteArray(byte[] data) throws IOException {
		mediaFormat = new AudioMediaFormat();
		mediaFormat.fromByteArray(data);
	}
}
