/*
 * Contract for an audio sink: streams are registered by number and codec, started and stopped, fed
 * timestamped data, and finally closed.
 */
package com.talnetix.base.audio;

import java.io.IOException;

import javax.sound.sampled.LineUnavailableException;

public interface AudioOutputDevice {
	public boolean hasCodec(String codecName);
	public void addStream(int stream, String codecName) 
		throws LineUnavailableException, IOException;
	public void removeStream(int stream);
	public void close();
	public void startAudio();
	public void stopAudio();
	public void handleData(long timeStamp, byte[] data, int length, int stream, boolean enable);
}
