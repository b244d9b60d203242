package com.dorlatro.file.trcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorlatro.file.trc.TrcDumpUtilityTest;
import com.dorlatro.media.AudioCodecType;
import com.dorlatro.media.AudioMediaFormat;
import com.dorlatro.sampled.spi.FileFormatType;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Writes a small TRCX file (one A-law audio stream, two segments) with TrcxFileWriter and dumps it
 * through the interactive TrcxDumpUtility: the file name at the prompt, then the end of input,
 * which must end the session. A TRCX file written through Java Sound from the JDK's A-law encoder
 * ends, reads back and dumps with its stream summary.
 */
public class TrcxDumpUtilityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 20000)
	public void dumpListsPacketsOfWrittenFile() throws Exception {
		long startTime = 1700000000000L;
		File trcxFile = tmp.newFile("call.trcx");

		AudioMediaFormat amf = new AudioMediaFormat();
		amf.codecType = AudioCodecType.G711A;
		amf.sampleRate = 8000.0f;
		amf.bitsPerSample = 8;
		amf.noOfChannels = 1;
		amf.frameRate = 8000.0f;
		amf.bytesPerFrame = 1;

		TrcxFileWriter writer = new TrcxFileWriter(trcxFile, new TrcxFileHeader(startTime));
		writer.addPacket(new TrcxFilePacket(TrcxPacketType.AUDIO_STREAM_START, startTime, 0, 1, 0, amf.toByteArray()));
		writer.addPacket(new TrcxFilePacket(TrcxPacketType.AUDIO_SEGMENT, startTime, 20, 1, 1, new byte[160]));
		writer.addPacket(new TrcxFilePacket(TrcxPacketType.AUDIO_SEGMENT, startTime + 20, 20, 1, 2, new byte[160]));
		writer.addPacket(new TrcxFilePacket(TrcxPacketType.STREAM_END, startTime + 40, 0, 1, 3));
		writer.close();

		String out = TrcDumpUtilityTest.runDump(trcxFile.getPath() + "\n", TrcxDumpUtility::main);

		assertTrue(out.contains("TRC file name:>"));
		assertTrue(out.contains("MediaStream 1 (offset 0):"));
		assertEquals(2, count(out, "type = AUDIO_SEGMENT"));
		assertTrue(out.contains("seqNo = 3, type = STREAM_END"));
		assertTrue(out.contains("Bye"));
		assertTrue(new File(trcxFile.getPath() + ".txt").exists());
	}

	@Test(timeout = 20000)
	public void fileWrittenThroughJavaSoundReadsBackAndDumps() throws Exception {
		File trcxFile = tmp.newFile("sound.trcx");
		AudioInputStream pcm = new AudioInputStream(new ByteArrayInputStream(new byte[1600]),
				new AudioFormat(8000.0f, 16, 1, true, false), 800);
		AudioSystem.write(AudioSystem.getAudioInputStream(AudioFormat.Encoding.ALAW, pcm), FileFormatType.TRCX, trcxFile);

		assertEquals(AudioFormat.Encoding.ALAW, AudioSystem.getAudioInputStream(trcxFile).getFormat().getEncoding());
		String out = TrcDumpUtilityTest.runDump(trcxFile.getPath() + "\n", TrcxDumpUtility::main);
		assertTrue(out.contains("MediaStream 1 (offset 0):"));
		assertTrue(out.contains("codecType = G711A"));
		assertTrue(out.contains("hasEnded = true"));
	}

	private static int count(String s, String part) {
		int n = 0;
		for (int i = s.indexOf(part); i >= 0; i = s.indexOf(part, i + 1)) {
			n++;
		}
		return n;
	}
}
