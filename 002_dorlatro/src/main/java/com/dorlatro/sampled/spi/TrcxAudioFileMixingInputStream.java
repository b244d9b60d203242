package com.dorlatro.sampled.spi;

import com.dorlatro.codec.CodecUtility;
import com.dorlatro.codec.Decoder;
import com.dorlatro.codec.copy.CopyDecoder;
import com.dorlatro.file.trcx.TrcxFilePacket;
import com.dorlatro.file.trcx.TrcxFileReader;
import com.dorlatro.file.trcx.TrcxSkipException;
import com.dorlatro.file.trcx.stream.TrcxAudioStreamSummary;
import com.dorlatro.media.AudioMediaFormat;
import com.dorlatro.media.AudioMediaFormatUtility;
import com.dorlatro.medpro.AudioFormatUtility;
import com.dorlatro.medpro.AudioMixer;
import com.dorlatro.medpro.AudioMixerMode;
import com.dorlatro.medpro.AudioSegmentQueue;
import com.dorlatro.medpro.AudioSilenceUtility;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;

import javax.sound.sampled.AudioFormat;

/**
 * This class provides an input stream that generates a mix of the audio data
 * from the streams provided in a TRCX file.
 */
public class	TrcxAudioFileMixingInputStream
		extends InputStream{

	/** Instance of file reader */
	private TrcxFileReader		fileReader;

	/** Audio stream summaries */
	private Map<Integer, TrcxAudioStreamSummary>
					streamSummaries;

	/** Stream sequence numbers */
	private Map<Integer,Long>	streamSeqNos;

	/** Instances of codecs */
	private Map<Integer, Decoder>	streamCodecs;

	/** Segment queues for streams */
	private Map<Integer, AudioSegmentQueue>	streamSegmentQueues;

	/** Output format */
	private AudioFormat		outputFormat;

	/** Stream close flags */
	private Map<Integer, Boolean>	streamEndFlags;

	/** File EOF reached flag */
	private boolean			eofReached;

	/** Audio mixer */
	private AudioMixer		audioMixer;

	/**
	 * Gets silence for a particular duration.
	 *
	 * @param	duration	duration of silences.
	 */
	private byte[]		getSilence(long duration){
		float	samplesInDuration = AudioFormatUtility.getSamplesInDuration(
			outputFormat, duration);
		int	bytesPerSample = AudioFormatUtility.getBytesPerSample(outputFormat);
		// The byte size is checked as a float before the cast so that an int overflow cannot give
		// a wrong silence length.
		if (samplesInDuration * bytesPerSample > Integer.MAX_VALUE){
			throw new IllegalArgumentException(
				"Value too large for integer"
			);
		}
		return AudioSilenceUtility.getSilence(
			outputFormat, (int) samplesInDuration
		);
	}
	
	/**
	 * Open the audio streams.
	 */
	private void	open() throws IOException{
		for (Integer streamId : streamSummaries.keySet()){
			TrcxAudioStreamSummary	ss = streamSummaries.get(streamId);

			Decoder	decoder=null;
			switch(ss.format.codecType){
				case PCM:
					decoder = new CopyDecoder();
					break;
				case G711A:
					decoder = CodecUtility.allocateG711ALawDecoder();
					break;
				case G711U:
					decoder = CodecUtility.allocateG711ULawDecoder();
					break;
				case OPUS:
					decoder = CodecUtility.allocateOPUSDecoder(8000, 1);
					break;
				case AMBE_34:
					decoder = CodecUtility.allocateAMBE34Decoder();
					break;
			}
			AudioFormat af = AudioFormatUtility.getAudioFormat(ss.format);

			// Streams whose codec or format cannot be mapped get no queue, so their packets are
			// skipped later.
			if ((decoder != null) && (af != null)){
				streamSeqNos.put(streamId, new Long(0));
				streamCodecs.put(streamId, decoder);
				AudioSegmentQueue	segmentQueue = new AudioSegmentQueue(outputFormat);
				streamSegmentQueues.put(streamId, segmentQueue);

				// The offset is measured from the file start time. If a stream starts before the
				// file header time, no lead-in is used.
				long	startTimeOffest = (ss.startTimePosition >= fileReader.getFileHeader().getStartTime())?(ss.startTimePosition - fileReader.getFileHeader().getStartTime()):(0L);
				float	frameDuration = AudioFormatUtility.getFrameDuration(outputFormat);
				// The lead-in silence is rounded down to whole output frames so the queue stays
				// frame aligned. For example, with 20 ms frames an offset of 45 becomes 40.
				if ((startTimeOffest % frameDuration) != 0){
					// Round down to nearest
					// frame duration
					long	rem = (long) (startTimeOffest % frameDuration);
					startTimeOffest -= rem;
				}
				if (startTimeOffest > 0){
					byte[]		b = getSilence(startTimeOffest);
					segmentQueue.add(b);
				}

				streamEndFlags.put(streamId, Boolean.FALSE);
			}
		}

		eofReached = false;
	}

	/**
	 * Get count of bytes available across all streams.
	 *
	 * @return	count of bytes available across all streams.
	 */
	private int	getBytesAvailable(){
		int	byteCnt = 0;

		for (Integer streamId : streamSegmentQueues.keySet()){
			AudioSegmentQueue	segmentQueue = streamSegmentQueues.get(streamId);
			int			bytesInQueue = segmentQueue.available();
			// This returns the longest queue, not a total. At EOF, shorter queues are read with
			// whatever they hold.
			if (bytesInQueue > byteCnt){
				byteCnt = bytesInQueue;
			}
		}

		return byteCnt;
	}

	/**
	 * Fill a gap of sequence number with silence.
	 */
	private void	fillGap(AudioMediaFormat amf, long frameCnt, AudioSegmentQueue segmentQueue){
		if (frameCnt <= 0){
			return;
		}

		long	gapDuration = (long) (AudioMediaFormatUtility.getFrameDuration(amf) * frameCnt);
		byte[]		b = getSilence(gapDuration);
		segmentQueue.add(b);
	}	
			
	/**
	 * Ensures that bytes are available in the queues.
	 *
	 * @return	number of bytes available.
	 */
	private int	ensureBytesAvailable(int byteCnt) throws IOException{
		if (eofReached){
			int	byteCntAvailable = getBytesAvailable();
			return (byteCntAvailable > byteCnt)?(byteCnt):(byteCntAvailable);
		}

		// The loop pulls packets until every open stream has byteCnt bytes queued, one of the
		// stopping cases below is met, or the file ends. Closed streams do not hold back the mix.
		for (;;){
			// Check each queue, get bytes for the shortest queue
			int	byteCntOpen = Integer.MAX_VALUE;
			int	byteCntClosed = 0;
			boolean	isStreamOpen = false;
			for (Integer streamId : streamSegmentQueues.keySet()){
				AudioSegmentQueue	segmentQueue = streamSegmentQueues.get(streamId);
				int			bytesInQueue = segmentQueue.available();
				Boolean 		streamEndFlag = streamEndFlags.get(streamId);

				if (streamEndFlag){
					// If stream has flagged an end, it doesn't
					// matter how much stuff we have left to play out
					if (bytesInQueue > byteCntClosed){
						byteCntClosed = bytesInQueue;
					}
					continue;
				}

				// Find shortest queue and record bytes in queue
				if (bytesInQueue < byteCntOpen){
					byteCntOpen = bytesInQueue;
				}
				isStreamOpen = true;
			}
	
			if (eofReached){
				// If file reached its end, we don't care
				// how much stuff we have left to play out
				return (byteCntClosed > byteCntOpen)?((byteCntClosed > byteCnt)?(byteCnt):(byteCntClosed)):((byteCntOpen > byteCnt)?(byteCnt):(byteCntOpen));
			}
			else if (!isStreamOpen){
				return (byteCntClosed > byteCnt)?(byteCnt):(byteCntClosed);
			}
			else if (byteCntOpen >= byteCnt){
				return byteCnt;
			}

			// Get new packets
			boolean	keepFetching = true;
			while (keepFetching){
				try{
					TrcxFilePacket p    = fileReader.getPacket();
					Integer		streamId = new Integer(p.getStreamNumber());
					TrcxAudioStreamSummary	ss = streamSummaries.get(streamId);

					switch (p.getPacketType()){
						case AUDIO_STREAM_START:
							{
								AudioSegmentQueue	segmentQueue = streamSegmentQueues.get(streamId);
								if (segmentQueue == null){
									// A packet for an unopened stream is dropped and fetching
									// carries on.
									continue;
								}

								// Save sequence number
								// which binds this stream
								streamSeqNos.put(
									streamId,
									new Long(p.getStreamSequenceNumber())
								);
							}
							break;
						case AUDIO_SEGMENT:
						case AUDIO_GAP:
						case STREAM_TBC:
						case STREAM_END:
							{
								AudioSegmentQueue	segmentQueue = streamSegmentQueues.get(streamId);
								if (segmentQueue == null){
									continue;
								}

								// Determine count of missing packets
								long	seqNo = streamSeqNos.get(streamId).longValue();
								// Sequence numbers must rise by exactly one per packet. Skipped
								// numbers are filled with one frame of silence each in the
								// stream's own format; a repeat or a backward number raises an
								// IOException.
								long	seqNoGap = (p.getStreamSequenceNumber() - seqNo) - 1L;
								if (seqNoGap > 0){
									// Fill gap
									fillGap(
										ss.format,
										seqNoGap,
										segmentQueue
									);
								}
								else if (seqNoGap < 0){
									// Duplicate or out of order sequence number
									throw new IOException(
										"Bad packet sequence, audio stream: " + ss.streamNumber
									);
								}

								streamSeqNos.put(
									streamId,
									new Long(p.getStreamSequenceNumber())
								);
							}
							break;
					}

					switch (p.getPacketType()){
						case AUDIO_SEGMENT:
							{
								AudioSegmentQueue	segmentQueue = streamSegmentQueues.get(streamId);
								Decoder		decoder = streamCodecs.get(streamId);

								byte[]		b = decoder.decode(p.getData(), 0, p.getData().length);
								if (b.length > 0){
									segmentQueue.add(b);
								}

								// Fetching stops after each packet that adds data or ends a
								// stream, so the queue lengths are checked again.
								keepFetching = false;
							}
							break;
						case AUDIO_GAP:
							{
								AudioSegmentQueue	segmentQueue = streamSegmentQueues.get(streamId);

								byte[]		b = null;
								if (p.getData() == null){
									b = getSilence(p.getTimeDuration());
								}
								else{
									b = p.getData();
								}
								segmentQueue.add(b);

								keepFetching = false;
							}
							break;
						case STREAM_TBC:
						case STREAM_END:
							{
								// Marked stream closed
								streamEndFlags.put(streamId, Boolean.TRUE);
								keepFetching = false;
							}
							break;
					}

				}
				catch (TrcxSkipException e){}
				catch (EOFException e){
					eofReached = true;
					keepFetching = false;
				}
			}
		}
	}

	/**
	 * Generates a mix.
	 *
	 * @param	byteCnt	Byte count of byte array to return in mix.
	 */
	private byte[]	readMix(int byteCnt) throws IOException{
		int	byteCntAvailable = ensureBytesAvailable(byteCnt);
		if (byteCntAvailable <= 0){
			return null;
		}

		// Every stream contributes exactly byteCntAvailable bytes per mix. Queues shorter than
		// that leave the rest of their row as zeros.
		byte[][]	bytesToMix = new byte[streamSegmentQueues.size()][byteCntAvailable];
		int		idx = 0;

		for (Integer streamId : streamSegmentQueues.keySet()){
			AudioSegmentQueue segmentQueue = streamSegmentQueues.get(streamId);
			segmentQueue.get(bytesToMix[idx]);
			idx++;
		}
		
		return audioMixer.getMix(bytesToMix);
	}

	/**
	 * Skips count of bytes.
	 *
	 * @param	byteCnt	Count of bytes to skip.
	 *
	 * @return	Count of bytes skipped.
	 */
	private long	skipMix(long byteCnt) throws IOException{
		long	bytesSkipped = 0;

		while (bytesSkipped < byteCnt){
			long	bytesRemaining = byteCnt - bytesSkipped;
			// The request is capped at Integer.MAX_VALUE because skips larger than that are taken
			// in several passes.
			int	byteCntAvailable = ensureBytesAvailable((bytesRemaining > Integer.MAX_VALUE)?(Integer.MAX_VALUE):((int) bytesRemaining));
			if (byteCntAvailable <= 0){
				break;
			}

			// All queues are drained by the same count, so the streams stay in time with each
			// other.
			byte[]	b = new byte[byteCntAvailable];
			for (Integer streamId : streamSegmentQueues.keySet()){
				AudioSegmentQueue	segmentQueue = streamSegmentQueues.get(streamId);
				segmentQueue.get(b);
			}

			bytesSkipped += (long) byteCntAvailable;
		}

		return bytesSkipped;
	}

	/**
	 * Constructor.
	 *
	 * @param   file		The file from which an input stream should be
	 *				provided.
	 * @param   streamSummaries	Audio stream summaries.
	 * @param   outputFormat	Output format.
	 */
	public  TrcxAudioFileMixingInputStream(
		File				file,
		Map<Integer,TrcxAudioStreamSummary>
						streamSummaries,
		AudioFormat			outputFormat
	) throws IOException{
		fileReader = new TrcxFileReader(file);
		this.streamSummaries = streamSummaries;
		streamSeqNos = new Hashtable<Integer,Long>();
		this.outputFormat = outputFormat;
		audioMixer = new AudioMixer();
		audioMixer.setMode(AudioMixerMode.AEW);
		streamCodecs = new Hashtable<Integer,Decoder>();
		streamSegmentQueues = new Hashtable<Integer, AudioSegmentQueue>();
		streamEndFlags = new Hashtable<Integer, Boolean>();
		open();
	}

	public void	close() throws IOException{
		fileReader.close();
		// The decoders are freed here, and the maps are cleared so that later reads find no
		// queues.
		for (Integer streamId : streamCodecs.keySet()){
			Decoder	decoder = streamCodecs.get(streamId);
			CodecUtility.freeDecoder(decoder);
		}
		streamSeqNos.clear();
		streamCodecs.clear();
		streamSegmentQueues.clear();
		streamEndFlags.clear();
		eofReached = true;
	}

	public int	read() throws IOException{
		byte[]	b = new byte[1];
		int	readCnt = read(b, 0, 1);
		return (readCnt < 0)?(readCnt):(b[0] & 0xFF);
	}	

	public int	read(byte[] b) throws IOException{
		if (b != null){
			return read(b, 0, b.length);
		}
		else{
			throw new NullPointerException();
		}
	}
	
	public int	read(byte[] b, int off, int len) throws IOException{
		if (b == null){
			throw new NullPointerException();
		}
		if (off < 0 || len < 0 || len > b.length - off){
			throw new IndexOutOfBoundsException();
		}

		if (len == 0){
			return 0;
		}

		// End of stream is reported only once the file has been fully read and all queues are
		// empty.
		if ((getBytesAvailable() == 0) && eofReached){
			return -1;
		}

		byte[]	tmpBuff = readMix(len);
		if (tmpBuff == null){
			return -1;
		}

		// The mix can be shorter than len, so only its length is copied and returned.
		for (int idx = 0; idx < tmpBuff.length; idx++){
			b[off + idx] = tmpBuff[idx];
		}

		return tmpBuff.length;
	}

	public long	skip(long n) throws IOException{
		if ((getBytesAvailable() == 0) && eofReached){
			return 0L;
		}

		if (n <= 0){
			return 0L;
		}

		return skipMix(n);
	}

	public int	available() throws IOException{
		return getBytesAvailable();
	}
	
	public boolean  markSupported(){
		return false;
	}
                                                                               
	public synchronized void	mark(int readlimit){}
                                                                               
	public synchronized void	reset() throws IOException{ 
		throw new IOException("Not supported");
	}

}
