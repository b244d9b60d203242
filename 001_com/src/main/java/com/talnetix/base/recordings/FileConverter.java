/*
 * Decodes a recording file's per-stream audio and writes it as a 16-bit, 8000 Hz, two-channel WAV
 * file. convert reads packets in order, decodes each audio packet with the decoder for its stream,
 * and pushes the result into a StereoFunnel. After every audio packet it drains as many
 * interleaved stereo bytes as both streams can supply. Start and end packets switch streams on and
 * off in the funnel, which pads inactive streams with silence so the two channels stay aligned.
 */
package com.talnetix.base.recordings;

import com.talnetix.base.audio.codec.Decoder;
import com.talnetix.base.audio.codec.DecoderSelector;
import com.talnetix.base.audio.file.AudioFileUtility;
import com.talnetix.base.audio.file.Packet;
import com.talnetix.base.audio.file.StreamInfoSummary;
import com.talnetix.base.audio.file.TRAudioFile;
import com.talnetix.tech.util.CircularByteArray;
import com.talnetix.tech.util.WaveFileWriter;

import java.io.IOException;
import java.io.RandomAccessFile;

public class FileConverter {

	/**
	 * Buffers one mono byte stream per channel and emits interleaved stereo once every buffer
	 * holds data; only two streams are supported when draining.
	 */
	public class StereoFunnel {
		// Capacity of each per-stream buffer in bytes
		public static final int BUFFER_SIZE = 0x3E80;
		CircularByteArray[] data;
		boolean[] active;
		int streams;
		byte[] zeros;
		/**
		 * Holds the highest-numbered active stream, or -1 when none is active; writes to this
		 * stream trigger zero padding of the inactive ones.
		 */
		int firstActiveStream;

		public StereoFunnel(int aChannels) {
			zeros = new byte[BUFFER_SIZE];
			streams = aChannels;
			data = new CircularByteArray[aChannels];
			active = new boolean[aChannels];
			for (int i = 0; i < aChannels; i++)
				data[i] = new CircularByteArray(BUFFER_SIZE);
			for (int i = 0; i < zeros.length; i++) {
				zeros[i] = 0;
			}
			firstActiveStream = -1;
		}

		public boolean isEmpty() {
			return (minDataSize() == 0);
		}

		/**
		 * Rescans all streams after each change, so the last active index found wins.
		 */
		public void setActive(int streamNumber, boolean aActive) {
			active[streamNumber] = aActive;
			firstActiveStream = -1;
			for (int i = 0; i < streams; i++) {
				if (active[i])
					firstActiveStream = i;
			}
		}

		public boolean isActive(int streamNumber) {
			return active[streamNumber];
		}

		/**
		 * Any write marks the stream active, even without a prior start packet.
		 */
		public void putMonoData(int streamNumber, byte[] bytes, int numOfBytes) {
			if (!isActive(streamNumber)) {
				setActive(streamNumber, true);
			}
			data[streamNumber].put(bytes, 0, numOfBytes);
			// Padding is added only when the highest active stream receives data, so an inactive
			// stream gains as many zero bytes as that stream gained.
			if (streamNumber == firstActiveStream) {
				// fill the rest with zeros!
				for (int i = 0; i < streams; i++) {
					if (!active[i]) {
						data[i].put(zeros, 0, numOfBytes);
					}
				}
			}
		}

		/**
		 * The result is capped at BUFFER_SIZE (16000 bytes), and any stream with no data makes it
		 * 0.
		 */
		public int minDataSize() {
			int min = BUFFER_SIZE;
			for (int i = 0; i < streams; i++) {
				if (data[i].getSize() < min) {
					min = data[i].getSize();
				}
			}
			return min;
		}

		public byte[] getStereoData() {
			// looks wrong ... really we should be taking the min of the active streams
			int minDataSize = minDataSize();
			if (streams <= 2) {
				byte[] output = new byte[2 * minDataSize()];
				int outputIndex = 0;
				// Each pass takes two bytes from stream 0, then two from stream 1; with 320 and
				// 160 bytes buffered, 80 passes emit 320 bytes and leave 160 in stream 0.
				for (int i = 0; i < minDataSize; i = i + 2) {
					output[outputIndex++] = data[0].get();
					output[outputIndex++] = data[0].get();
					output[outputIndex++] = data[1].get();
					output[outputIndex++] = data[1].get();
				}
				return output;
			} else {
				throw new UnsupportedOperationException("Sorry currently only supports 2 streams");
			}
		}
	}

	public void convert(String original, String target) throws IOException {
		TRAudioFile readFile = null;
		RandomAccessFile file = null;
		WaveFileWriter writer = null;
		StereoFunnel stereoFunnel = new StereoFunnel(2);
		Decoder[] decoders = null;
		try {
			readFile = AudioFileUtility.openForReading(original);
			StreamInfoSummary[] infos = readFile.getStreamInfos();
			decoders = new Decoder[infos.length];
			for (int i = 0; i < infos.length; i++) {
				// Packet stream numbers index this array directly, so decoder order must match the
				// stream info order.
				decoders[i] = DecoderSelector.getInstance().allocateDecoder(infos[i].getCodec());
			}
			readFile.skipHeader();
			writer = new WaveFileWriter();
			writer.open(target);

			// These settings match the funnel's output: two channels of 16-bit samples.
			writer.setSampleRate(8000L);
			writer.setBitsPerSample((short) 16);
			writer.setNumberOfChannels((short) 2);
			writer.writeHeader();

			Packet p = null;
			while ((p = readFile.readAudioData()) != null) {
				// packet types 3 and 4 mark a stream starting and stopping
				if (p.getPacketType() == Packet.STREAM_START_PACKET) {
					stereoFunnel.setActive(p.getStreamNumber(), true);
				}
				if (p.getPacketType() == Packet.STREAM_END_PACKET) {
					stereoFunnel.setActive(p.getStreamNumber(), false);
				}
				if (p.isAudioLikePacket()) {
					byte[] data = p.getData();
					// The output buffer is sized by the decoder's expansion factor, and only
					// numDecoded bytes of it are used.
					byte[] decodedData = new byte[data.length * decoders[p.getStreamNumber()].getExpansionFactor()];
					int numDecoded = decoders[p.getStreamNumber()].decode(data, 0, data.length, decodedData, 0);
					stereoFunnel.putMonoData(p.getStreamNumber(), decodedData, numDecoded);

					// This can be empty when one stream has no buffered data yet, so the write is
					// skipped.
					byte[] stereoData = stereoFunnel.getStereoData();
					if (stereoData.length > 0)
						writer.write(stereoData, stereoData.length);
				}
			}
		} finally {
			if (writer != null)
				writer.close();
			if (file != null)
				file.close();
			if (readFile != null)
				readFile.close();
			if (decoders != null)
				for (int i = 0; i < decoders.length; i++) {
					DecoderSelector.getInstance().freeDecoder(decoders[i]);
				}
		}
		// This runs only after the finally block has closed the writer, and only if the conversion
		// did not throw.
		WaveFileWriter.updateForFileSize(target);
	}

	public static void convertAudio(String original, String target) throws IOException {
		new FileConverter().convert(original, target);
	}
}
