package com.talnetix.dom.recorder;

import static org.junit.Assert.assertTrue;

import com.talnetix.app.bom.Recording;
import com.talnetix.app.remote.TRDatabaseServiceRI;
import com.talnetix.app.remote.TRMonitorServiceRI;
import com.talnetix.base.search.SearchCriteria;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.Callable;

/**
 * Test helper in the place of the DSP board: appends packets, in the layout CPPBridge.readPacket
 * parses (type byte, two-byte little-endian length, eight-byte little-endian timestamp, payload),
 * to the feed file that the DSP stand-in (stubs/src/main/c/dspcard.c) hands on packet by packet.
 * The file is the one named by the system property dspcard.feed; when it is not set it becomes
 * "dspfeed" in the working directory. Lines are DSP line indexes: line 0 is the first analogue
 * channel.
 */
public final class DspFeed {

	public static final String FEED_PROPERTY = "dspcard.feed";

	/** Bytes of one line in a recorded data packet. */
	public static final int FRAME_SIZE = 300;

	/** Milliseconds of audio in one frame. */
	public static final int FRAME_TIME = 300;

	private DspFeed() {
	}

	/** Trigger packet: the call on the line starts (on) or ends. */
	public static void trigger(int line, boolean on, long time) throws IOException {
		append(1, new byte[] { (byte) (on ? 1 : 0), (byte) line }, time);
	}

	/** CLI packet with the caller's digits. */
	public static void cli(int line, String digits, long time) throws IOException {
		byte[] d = digits.getBytes("ISO-8859-1");
		ByteBuffer payload = ByteBuffer.allocate(2 + d.length);
		payload.put((byte) line).put((byte) d.length).put(d);
		append(2, payload.array(), time);
	}

	/** Recorded data packet with one frame for the line. */
	public static void data(int line, byte[] frame, long time) throws IOException {
		ByteBuffer payload = ByteBuffer.allocate(2 + frame.length);
		payload.put((byte) 1).put((byte) line).put(frame);
		append(4, payload.array(), time);
	}

	/** A whole call: trigger on, CLI, the frames, trigger off. */
	public static void call(int line, long time, String digits, byte[]... frames) throws IOException {
		trigger(line, true, time);
		cli(line, digits, time);
		for (int i = 0; i < frames.length; i++) {
			data(line, frames[i], time + i * FRAME_TIME);
		}
		trigger(line, false, time + frames.length * FRAME_TIME);
	}

	/** A whole call (see call), once the database service finds it by the caller's number. */
	public static Recording record(final TRDatabaseServiceRI db, final String key, int line, long time, String digits,
			byte[]... frames) throws Exception {
		final SearchCriteria sc = new SearchCriteria(10);
		sc.setNumber(true, digits);
		call(line, time, digits, frames);
		assertTrue("recording stored", until(() -> !db.getMatchingRecordings(key, sc).isEmpty()));
		return (Recording) db.getMatchingRecordings(key, sc).get(0);
	}

	/** Waits for a recording in progress on the channel; returns it, or null when none came. */
	public static Recording active(final TRMonitorServiceRI monitor, final String key, final int channel) throws Exception {
		final Recording[] active = new Recording[1];
		until(() -> {
			for (Object o : monitor.getActiveRecordings(key)) {
				if (((Recording) o).getChannelNumber() == channel) {
					active[0] = (Recording) o;
				}
			}
			return active[0] != null;
		});
		return active[0];
	}

	/** A frame of audio bytes that differs from the frames of other seeds. */
	public static byte[] frame(int seed) {
		byte[] frame = new byte[FRAME_SIZE];
		for (int i = 0; i < frame.length; i++) {
			frame[i] = (byte) (seed * 31 + i * 7);
		}
		return frame;
	}

	/** Waits up to ten seconds for the server to act on what was fed. */
	public static boolean until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(100);
		}
		return true;
	}

	private static synchronized void append(int type, byte[] payload, long time) throws IOException {
		String feed = System.getProperty(FEED_PROPERTY);
		if (feed == null) {
			feed = "dspfeed";
			System.setProperty(FEED_PROPERTY, feed);
		}
		ByteBuffer packet = ByteBuffer.allocate(11 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
		packet.put((byte) type).putShort((short) payload.length).putLong(time).put(payload);
		// one write per packet, so the stand-in never sees a packet in part
		try (FileOutputStream out = new FileOutputStream(feed, true)) {
			out.write(packet.array());
		}
	}
}
