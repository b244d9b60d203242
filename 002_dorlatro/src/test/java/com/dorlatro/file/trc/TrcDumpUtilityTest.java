package com.dorlatro.file.trc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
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
 * back through Java Sound with the streams interleaved.
 */
public class TrcDumpUtilityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void dumpListsPacketsOfWrittenFile() throws Exception {
		long startTime = 1700000000000L;
		File trcFile = tmp.newFile("call.trc");

		List<TrcFileStreamSummary> streams = new ArrayList<TrcFileStreamSummary>();
		streams.add(new TrcFileStreamSummary(startTime, startTime + 40, 50, "PCMA"));
		TrcFileHeader header = new TrcFileHeader(startTime, streams, new String[] {"test call"});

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

		List<TrcFileStreamSummary> streams = new ArrayList<TrcFileStreamSummary>();
		streams.add(new TrcFileStreamSummary(startTime, startTime + 40, 50, "PCMA"));
		streams.add(new TrcFileStreamSummary(startTime, startTime + 40, 50, "PCMA"));
		TrcFileWriter writer = new TrcFileWriter(trcFile, new TrcFileHeader(startTime, streams, new String[] {"test call"}));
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
