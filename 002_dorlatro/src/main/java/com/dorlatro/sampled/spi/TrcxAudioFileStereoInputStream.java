/*
 * Merges two mono audio streams from a TRCX file into one interleaved two-channel byte stream. The
 * constructor takes the first two entries of the summary map, checks that the first is mono and
 * that both share a format, and open() gives each a segment queue seeded with silence for its late
 * start. Reads call ensureBytesAvailable with a per-stream byte count; it pulls packets from the
 * file reader into the queues, filling sequence gaps with silence, until every open stream has
 * enough or the file ends. read(int) then takes equal slices from both queues and interleaves them
 * sample by sample, so public byte counts are twice the per-stream counts.
 */
package com.dorlatro.sampled.spi;

import com.dorlatro.file.trcx.TrcxFilePacket;
import com.dorlatro.file.trcx.TrcxFileReader;
import com.dorlatro.file.trcx.TrcxSkipException;
import com.dorlatro.file.trcx.stream.TrcxAudioStreamSummary;
import com.dorlatro.media.AudioMediaFormat;
import com.dorlatro.media.AudioMediaFormatUtility;
import com.dorlatro.medpro.AudioFormatUtility;
import com.dorlatro.medpro.AudioSegmentQueue;
import com.dorlatro.medpro.AudioSilenceUtility;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.sound.sampled.AudioFormat;

/**
 *
 * Class for bonding together mono streams and turning them into stereo streams
 *
 * This calls assumes the mono streams are compatible for conversion
 * (same sample rate, bits per sample, encoding etc. The only difference allowed is the
 * number of channels which must be 1)
 *
 */
public class TrcxAudioFileStereoInputStream extends InputStream {

	private TrcxFileReader fileReader;

	/**
	 * Summaries keyed by stream number; the constructor keeps the map it was given, and only its
	 * first two keys are bonded.
	 */
	private Map<Integer, TrcxAudioStreamSummary> streamSummaries;

	/**
	 * Last sequence number seen per bonded stream. It starts at 0, so a first packet numbered 1
	 * shows no gap, and AUDIO_STREAM_START packets reset it.
	 */
	private Map<Integer, Long> streamSeqNos;

	/**
	 * Holds a queue only for the two bonded streams, so a missing entry marks a packet from
	 * another stream. This map's iteration order decides which stream becomes the first channel in
	 * read().
	 */
	private Map<Integer, AudioSegmentQueue> streamSegmentQueues;

	private AudioFormat outputFormat;

	/**
	 * True once a stream has sent STREAM_TBC or STREAM_END; an ended stream no longer holds back a
	 * read.
	 */
	private Map<Integer, Boolean> streamEndFlags;

	/**
	 * Set on end of file, when no bonded stream is still open, or by close(); after that no more
	 * packets are fetched.
	 */
	private boolean eofReached;

	/**
	 * Bytes produced by the single-byte read() but not yet returned; read(byte[], int, int) and
	 * skip hand these out before anything else.
	 */
	private byte[] pendingBytes;

	private int pendingIdx;


	/**
	 * Converts a duration into a sample count for af and fetches that many samples of silence.
	 * Sizes whose byte length would pass Integer.MAX_VALUE are refused.
	 */
	private byte[] getSilence(AudioFormat af, long ms) {

		float samplesInDuration = AudioFormatUtility.getSamplesInDuration(af, ms);

		int bytesPerSample = AudioFormatUtility.getBytesPerSample(af);

		if(samplesInDuration * bytesPerSample > Integer.MAX_VALUE) {
			throw(new IllegalArgumentException("Value too large for integer"));
		}

		return(AudioSilenceUtility.getSilence(af, (int)samplesInDuration));
	}

	private void open() throws IOException {
		Set<Integer> streamIds = streamSummaries.keySet();
		Iterator<Integer> itr = streamIds.iterator();
		// Only the first two keys are set up, matching the pair checked in the constructor.
		for(int idx=0; idx<2; ++idx) {
			Integer streamId = itr.next();
			streamSeqNos.put(streamId, new Long(0));

			TrcxAudioStreamSummary summary = streamSummaries.get(streamId);
			AudioFormat af = AudioFormatUtility.getAudioFormat(summary.format);
			if(af == null) {
				throw(new IOException("Unknown audio format in TRCX file"));
			}
			AudioSegmentQueue segmentQueue = new AudioSegmentQueue(af);
			streamSegmentQueues.put(streamId, segmentQueue);
			// Add start silence
			// Adjust for start time offset (gap before this stream "opened")
			long startTimeOffest = summary.startTimePosition >= fileReader.getFileHeader().getStartTime() ?
					summary.startTimePosition - fileReader.getFileHeader().getStartTime() :
						0L;
			// The offset is rounded down to a whole frame of the output format. For example, an
			// offset of 130 with a frame duration of 20 leaves a remainder of 10, so 120 of
			// silence is queued.
			float frameDuration = AudioFormatUtility.getFrameDuration(outputFormat);
			if((startTimeOffest % frameDuration) != 0) {
				// Align the offset down to a whole frame
				long rem = (long)(startTimeOffest % frameDuration);
				startTimeOffest -= rem;
			}
			if(startTimeOffest > 0){
				byte[] silence = getSilence(af, startTimeOffest);
				segmentQueue.add(silence);
			}
			streamEndFlags.put(streamId, Boolean.FALSE);
		}
		eofReached = false;
	}

	/**
	 * Reports output bytes: the fullest queue's byte count doubled, since each per-stream byte
	 * becomes one of two interleaved bytes.
	 */
	private int getBytesAvailable() {
		int byteCnt = 0;
		for(Integer streamId : streamSegmentQueues.keySet()) {
			AudioSegmentQueue segmentQueue = streamSegmentQueues.get(streamId);
			int bytesInQueue = segmentQueue.available();
			if(bytesInQueue > byteCnt) {
				byteCnt = bytesInQueue;
			}
		}
		return(byteCnt * 2);
	}

	/**
	 * Each missing sequence number is treated as one frame of the stream's media format. For
	 * example, after sequence 4 a packet numbered 7 gives a gap of 2, and two frames of silence
	 * are queued.
	 */
	private void fillGap(AudioMediaFormat amf, long frameCnt, AudioSegmentQueue segmentQueue) {
		if(frameCnt<=0) {
			return;
		}

		long gapDuration = (long)(frameCnt * AudioMediaFormatUtility.getFrameDuration(amf));
		byte[] silence = getSilence(segmentQueue.getAudioFormat(), gapDuration);
		segmentQueue.add(silence);
	}

	/**
	 * byteCnt and the result are per-stream byte counts. The outer loop measures the smallest
	 * queue among open streams and the largest among ended ones. It returns once every open stream
	 * can supply byteCnt, or once no stream is left open. Otherwise it reads packets until one
	 * adds audio, silence or an end mark, then measures again.
	 */
	private int ensureBytesAvailable(int byteCnt) throws IOException {
		if(eofReached) {
			int perStream = getBytesAvailable() / 2;
			return(perStream > byteCnt ? byteCnt : perStream);
		}

		while(true) {
			int byteCntOpen = Integer.MAX_VALUE;
			int byteCntClosed = 0;
			boolean isStreamOpen = false;
			for(Integer streamId : streamSegmentQueues.keySet()) {
				AudioSegmentQueue segmentQueue = streamSegmentQueues.get(streamId);
				int bytesInQueue = segmentQueue.available();
				Boolean streamEndFlag = streamEndFlags.get(streamId);
				if(streamEndFlag) {
					if(bytesInQueue > byteCntClosed) {
						byteCntClosed = bytesInQueue;
					}
				} else {
					if(bytesInQueue < byteCntOpen) {
						byteCntOpen = bytesInQueue;
					}
					isStreamOpen = true;
				}
			}

			// End of file was hit during the last fetch, so the larger of the two measured counts
			// is returned, capped at byteCnt.
			if(eofReached) {
				return(byteCntClosed > byteCntOpen ?
						(byteCntClosed > byteCnt ? byteCnt : byteCntClosed) :
							(byteCntOpen > byteCnt ? byteCnt : byteCntOpen));
			}

			// All streams have ended, so return the data we have
			if(!isStreamOpen) {
				eofReached = true;
				return(byteCntClosed > byteCnt ? byteCnt : byteCntClosed);
			}

			// For now just do full read for requested amount of data
			// We need to be smarter about this and return data as it becomes
			// available.
			if(byteCntOpen >= byteCnt) {
				return(byteCnt);
			}

			boolean keepFetching = true;

			while(keepFetching) {
				try {

					TrcxFilePacket packet = fileReader.getPacket();
					Integer streamId = new Integer(packet.getStreamNumber());

					switch(packet.getPacketType()) {

					case AUDIO_STREAM_START:
					{
						AudioSegmentQueue segmentQueue = streamSegmentQueues.get(streamId);
						if(segmentQueue != null) {
							streamSeqNos.put(streamId, new Long(packet.getStreamSequenceNumber()));
						}
					}
					break;

					case AUDIO_SEGMENT:
					case AUDIO_GAP:
					case STREAM_TBC:
					case STREAM_END:
					{
						AudioSegmentQueue segmentQueue = streamSegmentQueues.get(streamId);
						// The continue in this block restarts the packet loop, because a switch
						// does not catch continue.
						if(segmentQueue == null) {
							// Packet belongs to a stream that is not bonded, skip it
							continue;
						}
						TrcxAudioStreamSummary summary = streamSummaries.get(streamId);
						long seqNo = streamSeqNos.get(streamId).longValue();
						// The next expected number is seqNo + 1. For example, with seqNo 4 a
						// packet numbered 5 gives a gap of 0. A positive gap is filled with
						// silence, and a packet at or before the last number ends the read with an
						// IOException.
						long seqNoGap = packet.getStreamSequenceNumber() - seqNo - 1;
						if(seqNoGap > 0) {
							fillGap(summary.format, seqNoGap, segmentQueue);
						} else if(seqNoGap < 0) {
							throw(new IOException("Bad packet sequence, audio stream: " + summary.streamNumber));
						}
						streamSeqNos.put(streamId, new Long(packet.getStreamSequenceNumber()));
					}
					break;

					}

					// Second pass over the same packet. Only these types stop fetching, so after a
					// start packet another packet is read.
					switch(packet.getPacketType()) {
					case AUDIO_SEGMENT:
					{
						AudioSegmentQueue segmentQueue = streamSegmentQueues.get(streamId);
						segmentQueue.add(packet.getData());
						keepFetching = false;
					}
					break;
					case AUDIO_GAP:
					{
						AudioSegmentQueue segmentQueue = streamSegmentQueues.get(streamId);

						byte[] silence = null;
						// A gap packet without data becomes silence for its time duration;
						// otherwise its bytes are queued as they are.
						if(packet.getData() == null) {
							silence = getSilence(segmentQueue.getAudioFormat(), packet.getTimeDuration());
						} else {
							silence = packet.getData();
						}
						segmentQueue.add(silence);
						keepFetching = false;
					}
					break;
					case STREAM_TBC:
					case STREAM_END:
					{
						streamEndFlags.put(streamId, Boolean.TRUE);
						keepFetching = false;
					}
					break;

					}
				} catch (TrcxSkipException trcxSkip) {
				} catch (EOFException eof) {
					// Ends fetching; the outer loop then returns through its eofReached branch.
					eofReached = true;
					keepFetching = false;
				}
			}
		}
	}

	/**
	 * byteCnt counts output bytes, so half is asked of each stream. Each queue fills its own
	 * buffer, and the copy loop writes one sample from each buffer in turn. With 2-byte samples
	 * and buffers A and B the output is A0 A1 B0 B1 A2 A3 B2 B3.
	 */
	private byte[] read(int byteCnt) throws IOException {
		int byteCntAvailable = ensureBytesAvailable(byteCnt / 2);
		if(byteCntAvailable<=0) {
			return(null);
		}

		/* Read data out of stream queues, we know we can get the amount they
		 * say they have.
		 */
		int streamCnt = streamSegmentQueues.size();
		byte[][] bytesToBond = new byte[streamCnt][byteCntAvailable];
		int bufIdx=0;
		for(Integer streamId : streamSegmentQueues.keySet()) {
			AudioSegmentQueue segmentQueue = streamSegmentQueues.get(streamId);
			segmentQueue.get(bytesToBond[bufIdx]);
			++bufIdx;
		}

		/* Take the bytes read and convert as needed to stereo.
		 * This only supports data that is byte representable (8Bit,16Bit etc.)
		 */
		int bytesPerSample = AudioFormatUtility.getBytesPerSample(outputFormat);
		// Stream data should already be sample length aligned, but to be sure, adjust if necessary
		if((byteCntAvailable % bytesPerSample) != 0) {
			// Trailing bytes short of a full sample are left out of the output; for example, 5
			// bytes of 2-byte samples become 4.
			byteCntAvailable -= (byteCntAvailable % bytesPerSample);
		}

		byte[] stereoBytes = new byte[byteCntAvailable * streamCnt];
		int sampleIdx = 0;
		for(int stereoSampleIdx = 0 ; stereoSampleIdx < stereoBytes.length;) {

			for(bufIdx=0; bufIdx<bytesToBond.length; ++bufIdx) {
				for(int byteIdx=0; byteIdx < bytesPerSample; ++byteIdx) {
					stereoBytes[stereoSampleIdx+byteIdx] = bytesToBond[bufIdx][sampleIdx+byteIdx];
				}
				stereoSampleIdx += bytesPerSample;
			}

			sampleIdx += bytesPerSample;
		}

		return(stereoBytes);
	}

	/**
	 * Fewer than two summaries are rejected. Only the first two entries in the map's iteration
	 * order are compared: the first must be mono and both formats must match, and later entries
	 * are ignored.
	 */
	public TrcxAudioFileStereoInputStream(File file, Map<Integer, TrcxAudioStreamSummary> streamSummaries, AudioFormat outputFormat) throws IOException {
		if(streamSummaries.size() < 2) {
			throw(new IllegalArgumentException("File does not have enough audio streams for stereo bonding"));
		}

		Set<Integer> streamIds = streamSummaries.keySet();
		Iterator<Integer> itr = streamIds.iterator();
		Integer streamIdOne = itr.next();
		Integer streamIdTwo = itr.next();
		TrcxAudioStreamSummary summaryOne = streamSummaries.get(streamIdOne);
		TrcxAudioStreamSummary summaryTwo = streamSummaries.get(streamIdTwo);

		if((summaryOne.format.noOfChannels != 1) || (!summaryOne.format.isSameAs(summaryTwo.format))) {
			throw(new IllegalArgumentException("File does not have compatible audio streams for stereo bonding"));
		}

		this.fileReader = new TrcxFileReader(file);
		this.streamSummaries = streamSummaries;
		this.streamSeqNos = new Hashtable<Integer, Long>();
		this.outputFormat = outputFormat;
		this.streamSegmentQueues = new Hashtable<Integer, AudioSegmentQueue>();
		this.streamEndFlags = new Hashtable<Integer, Boolean>();
		this.open();
	}

	/**
	 * Clears the queues and marks end of file, so any later read finds nothing available and
	 * returns -1.
	 */
	@Override
	public void close() throws IOException {
		this.fileReader.close();
		this.streamSeqNos.clear();
		this.streamSegmentQueues.clear();
		this.streamEndFlags.clear();
		this.eofReached = true;
	}

	/**
	 * Reads one stereo frame, one sample from each stream, into a scratch buffer and retries while
	 * nothing comes back. Its bytes are then handed out one at a time through pendingBytes, and a
	 * negative count is passed on as end of stream.
	 */
	@Override
	public int read() throws IOException {
		if((pendingBytes == null) || (pendingIdx >= pendingBytes.length)) {
			byte[] frame = new byte[2 * AudioFormatUtility.getBytesPerSample(outputFormat)];
			int readCnt;
			do {
				readCnt = read(frame, 0, frame.length);
			} while(readCnt == 0);
			if(readCnt < 0) {
				return(readCnt);
			}
			pendingBytes = Arrays.copyOf(frame, readCnt);
			pendingIdx = 0;
		}
		return(pendingBytes[pendingIdx++] & 0xFF);
	}

	@Override
	public int read(byte[] buf) throws IOException {
		return(read(buf, 0, buf.length));
	}

	/**
	 * Pending bytes are served by themselves, so a call can return fewer than len bytes even when
	 * more audio could be read.
	 */
	@Override
	public int read(byte[] buf, int off, int len) throws IOException {
		if(buf==null) {
			throw(new NullPointerException());
		}

		if((off<0) || (len<0) || (len>buf.length-off)) {
			throw(new IndexOutOfBoundsException());
		}

		if(len == 0) {
			return(0);
		}

		if((pendingBytes != null) && (pendingIdx < pendingBytes.length)) {
			int cnt = Math.min(len, pendingBytes.length - pendingIdx);
			System.arraycopy(pendingBytes, pendingIdx, buf, off, cnt);
			pendingIdx += cnt;
			return(cnt);
		}

		// -1 is returned only once EOF is reached, or every stream has ended, and the queues are
		// empty. Until then, a read that gets nothing returns 0.
		if((getBytesAvailable() == 0) && eofReached) {
			return(-1);
		}

		// An odd len is floored per stream, so a len of 1 asks for nothing and returns 0 until end
		// of file.
		byte[] tmpBuff = read(len);

		if(tmpBuff == null) {
			return(((getBytesAvailable() == 0) && eofReached) ? -1 : 0);
		}

		for(int idx=0; idx<tmpBuff.length; ++idx) {
			buf[off+idx] = tmpBuff[idx];
		}

		return(tmpBuff.length);
	}

	/**
	 * Each pass discards the same count from both queues. With n = 11, 5 bytes per stream are
	 * dropped and at most 10 is returned, and the loop stops early when no data is left.
	 */
	@Override
	public long skip(long n) throws IOException {
		// Bytes that read() kept back come first, as they do in read(byte[], int, int).
		if((n > 0) && (pendingBytes != null) && (pendingIdx < pendingBytes.length)) {
			int cnt = (int)Math.min(n, pendingBytes.length - pendingIdx);
			pendingIdx += cnt;
			return(cnt);
		}

		if((getBytesAvailable() == 0) && eofReached) {
			return(0);
		}

		if(n<=0) {
			return(0);
		}

		// n counts output bytes. Half of n is dropped from each stream's queue, and the count
		// returned is in output bytes.
		long bytesToSkip = n / 2;

		long bytesSkipped = 0;

		while(bytesSkipped < bytesToSkip) {
			// Each request is capped at Integer.MAX_VALUE, so a very large n is worked off over
			// several passes.
			int byteCntAvailable = ensureBytesAvailable((bytesToSkip - bytesSkipped > Integer.MAX_VALUE) ? Integer.MAX_VALUE : (int)(bytesToSkip - bytesSkipped));

			if(byteCntAvailable <= 0) {
				break;
			}

			byte[] discard = new byte[byteCntAvailable];
			for(Integer streamId : streamSegmentQueues.keySet()) {
				AudioSegmentQueue segmentQueue = streamSegmentQueues.get(streamId);
				segmentQueue.get(discard);
			}

			bytesSkipped += byteCntAvailable;
		}

		return(bytesSkipped * 2);
	}

	@Override
	public int available() throws IOException {
		return(this.getBytesAvailable());
	}

	/**
	 * Marking is not supported: mark does nothing and reset always throws.
	 */
	@Override
	public boolean markSupported() {
		return(false);
	}

	@Override
	public synchronized void mark(int readlimit) {
		// Not supported, no op
	}

	@Override
	public synchronized void reset() throws IOException {
		throw(new IOException("Not supported"));
	}

}
