package com.talnetix.base.audio;

import static org.junit.Assert.assertEquals;

import java.io.IOException;

import javax.sound.sampled.LineUnavailableException;

import org.junit.Test;

/**
 * The mapping that MultiFilePlayer keeps between its files' streams and the output device's
 * streams, over a device whose first line cannot be had.
 */
public class MappingAudioOutputDeviceTest {

	@Test
	public void streamIsAddedAgainAfterTheDeviceFailedToAddIt() throws Exception {
		final int[] adds = new int[1];
		AudioOutputDevice device = new AudioOutputDevice() {
			public boolean hasCodec(String codecName) { return true; }
			public void addStream(int stream, String codecName) throws LineUnavailableException, IOException {
				if (adds[0]++ == 0) {
					throw new LineUnavailableException("line busy");
				}
			}
			public void removeStream(int stream) { }
			public void close() { }
			public void startAudio() { }
			public void stopAudio() { }
			public void handleData(long timeStamp, byte[] data, int length, int stream, boolean enable) { }
		};
		MappingAudioOutputDevice mapping = new MappingAudioOutputDevice(device);
		try {
			mapping.addStream(0, 0, "pcm");
		} catch (LineUnavailableException expected) {
		}
		// the next add for that stream reaches the device and gets the free output id
		mapping.addStream(0, 0, "pcm");
		assertEquals(2, adds[0]);
		assertEquals(0, mapping.getStream(0, 0));
	}
}
