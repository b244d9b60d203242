package com.dorlatro.medpro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Creates an AudioPlayer on the sound device stand-in and discards it: once collected, its play
 * time timer thread ends.
 */
public class AudioPlayerTest {

	@Test
	public void discardedPlayerEndsItsTimeTimer() throws Exception {
		int before = timeTimers();
		new AudioPlayer();
		for (int i = 0; i < 50 && timeTimers() > before; i++) {
			System.gc();
			Thread.sleep(100);
		}
		assertEquals(before, timeTimers());
	}

	/** The live threads of players' play time timers. */
	private static int timeTimers() {
		int count = 0;
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.isAlive() && t.getName().equals("Audio Player Time Timer")) count++;
		return count;
	}
}
