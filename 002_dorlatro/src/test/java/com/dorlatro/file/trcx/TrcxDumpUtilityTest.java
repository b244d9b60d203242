package com.dorlatro.file.trcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dorlatro.file.trc.TrcDumpUtilityTest;
import com.dorlatro.media.AudioCodecType;
import com.dorlatro.media.AudioMediaFormat;
import com.dorlatro.sampled.spi.FileFormatType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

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
 * ends, reads back and dumps with its stream summary. Files of two streams read back through Java
 * Sound, as stereo or as a mix, to their end. A damaged packet behind stray bytes fails its checksum.
 */
public class TrcxDumpUtilityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 20000)
	public void dumpListsPacketsOfWrittenFile() throws Exception {
		long startTime = 1700000000000L;
		File trcxFile = tmp.newFile("call.trcx");

		AudioMediaFormat amf = format(AudioCodecType.G711A, 1);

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

	@Test(timeout = 20000)
	public void twoStreamFilesReadToTheirEnd() throws Exception {
		long startTime = 1700000000000L;
		// two PCM streams of 640 bytes read as stereo; the first starts 1 s before the header time
		AudioInputStream ais = AudioSystem.getAudioInputStream(
				twoStreams("stereo.trcx", startTime, startTime - 1000, pcm(), startTime, true));
		assertEquals(2, ais.getFormat().getChannels());
		assertEquals(640, ais.skip(640));
		assertEquals(2 * 640 - 640, readAll(ais, 4096));
		// no end packets, the second stream starts 100 ms (1600 bytes) later, small reads
		ais = AudioSystem.getAudioInputStream(twoStreams("open.trcx", startTime, startTime, pcm(), startTime + 100, false));
		assertEquals(2 * (1600 + 640), readAll(ais, 400));
		// a PCM and an A-law stream are mixed down to mono
		ais = AudioSystem.getAudioInputStream(
				twoStreams("mix.trcx", startTime, startTime - 1000, format(AudioCodecType.G711A, 1), startTime, true));
		assertEquals(1, ais.getFormat().getChannels());
		assertEquals(640, readAll(ais, 4096));
	}

	@Test(timeout = 20000)
	public void damagedPacketAfterStrayBytesFailsItsChecksum() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bytes);
		new TrcxFileHeader(1700000000000L).write(dos);
		dos.write(new byte[] {1, 2, 3});
		new TrcxFilePacket(TrcxPacketType.AUDIO_SEGMENT, 1700000000000L, 20, 1, 1, new byte[160]).write(dos);
		byte[] file = bytes.toByteArray();
		file[file.length - 1] = 5; // the last data byte of the packet is damaged

		TrcxFileReader reader = new TrcxFileReader(new ByteArrayInputStream(file));
		assertThrows(TrcxChecksumException.class, reader::getPacket);
	}

	private static AudioMediaFormat pcm() {
		return format(AudioCodecType.PCM, 2);
	}

	/** A mono 8 kHz format of the codec, with bytesPerFrame bytes a sample. */
	private static AudioMediaFormat format(AudioCodecType codecType, int bytesPerFrame) {
		AudioMediaFormat amf = new AudioMediaFormat();
		amf.codecType = codecType;
		amf.sampleRate = 8000.0f;
		amf.bitsPerSample = 8 * bytesPerFrame;
		amf.noOfChannels = 1;
		amf.frameRate = 8000.0f;
		amf.bytesPerFrame = bytesPerFrame;
		return amf;
	}

	/** Stream 1 (PCM) and stream 2 each get two 20 ms segments, and end packets if ended. */
	private File twoStreams(String name, long headerTime, long startOne, AudioMediaFormat formatTwo, long startTwo,
			boolean ended) throws Exception {
		File file = tmp.newFile(name);
		TrcxFileWriter writer = new TrcxFileWriter(file, new TrcxFileHeader(headerTime));
		AudioMediaFormat[] formats = {pcm(), formatTwo};
		long[] starts = {startOne, startTwo};
		for (int s = 0; s < 2; s++) {
			writer.addPacket(new TrcxFilePacket(TrcxPacketType.AUDIO_STREAM_START, starts[s], 0, s + 1, 0, formats[s].toByteArray()));
			for (int i = 1; i <= 2; i++)
				writer.addPacket(new TrcxFilePacket(TrcxPacketType.AUDIO_SEGMENT, starts[s] + 20 * i, 20, s + 1, i,
						new byte[160 * formats[s].bytesPerFrame]));
			if (ended)
				writer.addPacket(new TrcxFilePacket(TrcxPacketType.STREAM_END, starts[s] + 60, 0, s + 1, 3));
		}
		writer.close();
		return file;
	}

	private static int readAll(AudioInputStream ais, int bufferSize) throws IOException {
		byte[] buf = new byte[bufferSize];
		int total = 0;
		for (int n; (n = ais.read(buf)) != -1; )
			total += n;
		return total;
	}

	private static int count(String s, String part) {
		int n = 0;
		for (int i = s.indexOf(part); i >= 0; i = s.indexOf(part, i + 1)) {
			n++;
		}
		return n;
	}
}
