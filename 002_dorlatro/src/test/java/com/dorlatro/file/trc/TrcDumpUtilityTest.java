package com.dorlatro.file.trc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorlatro.medpro.AudioFormats;
import com.dorlatro.sampled.spi.FileFormatType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Writes a small V3 TRC file with TrcFileWriter and dumps it through the interactive
 * TrcDumpUtility, as a user does: the file name at the prompt, then "q". A two-stream file reads
 * back through Java Sound with the streams interleaved, a stream shorter on a page filled up with
 * the fill byte. A TRC file written through Java Sound from a source that gives short reads holds
 * whole frames of its data.
 */
public class TrcDumpUtilityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void dumpListsPacketsOfWrittenFile() throws Exception {
		long startTime = 1700000000000L;
		File trcFile = tmp.newFile("call.trc");

		TrcFileHeader header = header(startTime, 1);

		TrcFilePage page = new TrcFilePage(startTime);
		page.addPacket(new TrcFilePacket(new byte[160], 160, 0, startTime, TrcFileConstants.AUDIO_PACKET));
		page.addPacket(new TrcFilePacket(new byte[160], 160, 0, startTime + 20, TrcFileConstants.AUDIO_PACKET));
		// more than 127 packets on the page
		for (int i = 2; i < 130; i++)
			page.addPacket(new TrcFilePacket(new byte[160], 160, 0, startTime + 20 * i, TrcFileConstants.AUDIO_PACKET));

		TrcFileWriter writer = new TrcFileWriter(trcFile, header);
		writer.addPage(page);
		writer.close();

		String out = runDump(trcFile.getPath() + "\nq\n", TrcDumpUtility::main);

		assertTrue(out.contains("TRC file name:>"));
		assertTrue(out.contains("Packets =========="));
		assertTrue(out.contains("time = " + startTime + ", data.length = 160"));
		assertTrue(out.contains("time = " + (startTime + 20) + ", data.length = 160"));
		assertTrue(out.contains("time = " + (startTime + 20 * 129) + ", data.length = 160"));
		assertTrue(out.contains("Bye"));
		assertTrue(new File(trcFile.getPath() + ".txt").exists());
	}

	@Test
	public void twoStreamFileReadsBackThroughJavaSound() throws Exception {
		long startTime = 1700000000000L;
		File trcFile = tmp.newFile("duplex.trc");

		TrcFileWriter writer = new TrcFileWriter(trcFile, header(startTime, 2));
		// the first page has no packet of stream 0: its channel gets the fill byte 127
		TrcFilePage page = new TrcFilePage(startTime);
		page.addPacket(new TrcFilePacket(new byte[] {1, 2, 3}, 3, 1, startTime, TrcFileConstants.AUDIO_PACKET));
		writer.addPage(page);
		page = new TrcFilePage(startTime);
		page.addPacket(new TrcFilePacket(new byte[] {4}, 1, 0, startTime + 20, TrcFileConstants.AUDIO_PACKET));
		page.addPacket(new TrcFilePacket(new byte[] {5}, 1, 1, startTime + 20, TrcFileConstants.AUDIO_PACKET));
		writer.addPage(page);
		writer.close();

		AudioInputStream ais = AudioSystem.getAudioInputStream(trcFile);
		byte[] data = new byte[10];
		assertEquals(8, ais.read(data));
		assertArrayEquals(new byte[] {127, 1, 127, 2, 127, 3, 4, 5, 0, 0}, data);
		ais.close();
	}

	@Test
	public void streamsOfDifferingLengthsReadBackThroughJavaSound() throws Exception {
		long startTime = 1700000000000L;
		File trcFile = tmp.newFile("uneven.trc");

		TrcFileWriter writer = new TrcFileWriter(trcFile, header(startTime, 2));
		// the first page's stream 1 packet is the shorter, the second page's stream 0 packet
		TrcFilePage page = new TrcFilePage(startTime);
		page.addPacket(new TrcFilePacket(new byte[] {1, 2, 3}, 3, 0, startTime, TrcFileConstants.AUDIO_PACKET));
		page.addPacket(new TrcFilePacket(new byte[] {4}, 1, 1, startTime, TrcFileConstants.AUDIO_PACKET));
		writer.addPage(page);
		page = new TrcFilePage(startTime);
		page.addPacket(new TrcFilePacket(new byte[] {5}, 1, 0, startTime + 20, TrcFileConstants.AUDIO_PACKET));
		page.addPacket(new TrcFilePacket(new byte[] {6, 7, 8}, 3, 1, startTime + 20, TrcFileConstants.AUDIO_PACKET));
		writer.addPage(page);
		writer.close();

		AudioInputStream ais = AudioSystem.getAudioInputStream(trcFile);
		byte[] data = new byte[14];
		assertEquals(12, ais.read(data));
		assertArrayEquals(new byte[] {1, 4, 2, 127, 3, 127, 5, 6, 127, 7, 127, 8, 0, 0}, data);
		ais.close();
	}

	@Test
	public void shortReadsAreWrittenAsWholeFrames() throws Exception {
		// 480 A-law bytes, 100 a read as from a network stream: three 160-byte frames
		byte[] data = new byte[480];
		Arrays.fill(data, (byte) 85);
		InputStream source = new FilterInputStream(new ByteArrayInputStream(data)) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 100));
			}
		};
		File trcFile = tmp.newFile("sound.trc");
		assertEquals(480, AudioSystem.write(new AudioInputStream(source, AudioFormats.ALAW_FORMAT, AudioSystem.NOT_SPECIFIED),
				FileFormatType.TRC, trcFile));

		String out = runDump(trcFile.getPath() + "\nq\n", TrcDumpUtility::main);
		assertTrue(out.contains("codec = PCMA"));
		assertFalse(out.contains("[85], [0]"));
	}

	/** The header of a call of streamCount A-law streams of 40 ms. */
	private static TrcFileHeader header(long startTime, int streamCount) {
		List<TrcFileStreamSummary> streams = new ArrayList<TrcFileStreamSummary>();
		for (int i = 0; i < streamCount; i++)
			streams.add(new TrcFileStreamSummary(startTime, startTime + 40, 50, "PCMA"));
		return new TrcFileHeader(startTime, streams, new String[] {"test call"});
	}

		/** Runs the dump utility's main with the input typed in; returns what it printed. */
	public static String runDump(String input, Consumer<String[]> main) {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		try {
			System.setIn(new ByteArrayInputStream(input.getBytes()));
			System.setOut(new PrintStream(captured, true));
			main.accept(new String[0]);
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		return captured.toString();
	}
}
