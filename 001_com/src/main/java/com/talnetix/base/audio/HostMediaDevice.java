/*
 * Plays up to two decoded audio streams through one host output line as 8000 Hz, 16-bit, signed,
 * little-endian stereo PCM, with the first stream on the left channel and the second on the right.
 * The constructor picks a mixer that offers such a line. start opens the line and schedules a
 * timer task that drains a queue of ready stereo buffers into it; stop undoes both and frees every
 * decoder. addStream, changeStream and removeStream keep the per-stream decoder table in step with
 * the left and right stream ids. renderMedia decodes each packet into its channel's pending
 * samples and, when a new left packet arrives, first interleaves the pending samples onto the
 * queue, the only state guarded by a lock.
 */
package com.talnetix.base.audio;

import com.talnetix.base.audio.codec.Decoder;
import com.talnetix.base.audio.codec.DecoderSelector;
import com.talnetix.tech.timer.SafeTimer;
import com.talnetix.tech.timer.SafeTimerTask;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.BooleanControl;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <i><b>HostMediaDevice</b> plays at most two streams of media:
 * one stream on the left channel and one on the right channel.</i>
 */

public class HostMediaDevice
{

	/** Starts media device engine
	 * 
	 * @exception HostMediaDeviceException the host can not used as device
	 */
	public HostMediaDevice() throws HostMediaDeviceException
	{
		if (logger.isDebugEnabled()) {
		    logger.debug("Host Media Device starting.");
		}

		Mixer.Info[] mixers = AudioSystem.getMixerInfo();
		if (mixers.length == 0) {
			String msg = new String("Host does not have monitoring capability.");
			logger.error(msg);
			throw new HostMediaDeviceException(msg);
		}

		// look for the mixer starting with default one
		
		this.deviceMixer = AudioSystem.getMixer(mixers[0]);
		// The first mixer is tried first. getSourceLineInfo keeps only lines matching
		// DATA_LINE_INFO, so a mixer counts only if it can play this exact format; a null result
		// counts as no lines.
		Line.Info[] selectedMixerLines = this.deviceMixer.getSourceLineInfo(DATA_LINE_INFO);
		int lineCount = selectedMixerLines == null ? 0 : selectedMixerLines.length;
		
		if (lineCount == 0) {
			// The other mixers are scanned only when the first has no matching line, and the first
			// one with any match wins.
			for (int mixerIdx = 1; mixerIdx < mixers.length; mixerIdx++) {
				Mixer aMixer = AudioSystem.getMixer(mixers[mixerIdx]);
				selectedMixerLines = aMixer.getSourceLineInfo(DATA_LINE_INFO);
				lineCount = selectedMixerLines == null ? 0 : selectedMixerLines.length;
				if (lineCount > 0) {
					this.deviceMixer = aMixer;
					break;
				}
			}
		}

		if (lineCount == 0) {
			String msg = new String("Host does not have monitoring capability.");
			logger.error(msg);
			throw new HostMediaDeviceException(msg);
		}
		
		if (logger.isDebugEnabled()) {
		    logger.debug("Using mixer: " + this.deviceMixer.getMixerInfo().getName());
		    logger.debug("Using mixer: " + this.deviceMixer.getMixerInfo().getDescription());
		}
		
		this.activeStreamId            = 0;
		// -1 marks a channel with no stream.
		this.leftStreamId              = -1;
		this.rightStreamId             = -1;
		// Maps an Integer stream id to its allocated Decoder; its size, at most two, decides which
		// channel a new stream gets.
		this.mediaDecodersTable        = new Hashtable();
     	this.leftChannelSamples        = null;
     	this.rightChannelSamples       = null;
		this.mixQueueLock              = new Object();
		this.mixQueue                  = new LinkedList();
		this.lineTimer                 = null;
     	this.lineWorker                = null;

     	if (logger.isDebugEnabled()) {
		    logger.debug("Host Media Device is ready.");
		}
	}
	
	/** Finalizes the media device engine */
	protected void finalize() {
		// stop returns at once when no line is open, so this releases resources only if the object
		// is collected while started.
		this.stop();
	}

	/** Starts up the services. */
	public void start() throws HostMediaDeviceException
	{
		// A second start tears everything down first, including the decoder table, so streams must
		// be added again.
		if (deviceOutputLine != null) {
			logger.warn("Forcing stop");
			this.stop();
		}

		try {

			// open asks for BUFFER_SIZE bytes but the line may grant another size, which is why
			// the tick below uses getBufferSize.
			deviceOutputLine = (SourceDataLine) deviceMixer.getLine(DATA_LINE_INFO);
			deviceOutputLine.open(STEREO_PCM_FORMAT, BUFFER_SIZE);
			
			if (logger.isDebugEnabled())
				logger.debug("Device line buffer size: " + deviceOutputLine.getBufferSize()); 
			
			// Mute and master gain are optional controls; when present the line is unmuted and set
			// to 0 dB, i.e. no gain change.
			if (deviceOutputLine.isControlSupported(BooleanControl.Type.MUTE)) {
				BooleanControl bc = (BooleanControl)	deviceOutputLine.getControl(BooleanControl.Type.MUTE);
				bc.setValue(false);
			}

			if (deviceOutputLine.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
				FloatControl fc = (FloatControl) deviceOutputLine.getControl(FloatControl.Type.MASTER_GAIN);
				fc.setValue((float) 0.0);
			}
		}
		catch (LineUnavailableException e) {
			throw new HostMediaDeviceException(e.getMessage());
		}

		lineTimer = new SafeTimer(false, "Host Media Device Worker");
		
		lineWorker = new SafeTimerTask("Host Media Device Worker Task") {
			public void run() {
				if (this.isCancelled()) return;
				playMedia();
			}
		};
		
		// Half the time the granted buffer takes to play: 32000 bytes / 4-byte frames = 8000
		// frames, and 500 * 8000 / 8000 = 500 ms.
		int workerTick = 500 * (deviceOutputLine.getBufferSize() / FRAME_SIZE) / FRAME_RATE; // half of buffer capacity
		  
		if (logger.isDebugEnabled()) {
			logger.debug("Line worker tick (ms): " + workerTick);
		}

		lineTimer.schedule(lineWorker, 0, workerTick);
	}
	
	/** Stop host media playing */
	public void stop() {

		if (deviceOutputLine == null) return;
		
		if (logger.isDebugEnabled())
		    logger.debug("Host Media Device stopping ...");
		
		// Pending mixes are dropped before the timer is cancelled, so a last tick finds nothing to
		// write.
		synchronized (mixQueueLock) { mixQueue.clear(); }

		if (lineTimer != null) lineTimer.cancel();
		if (lineWorker != null) lineWorker.cancel();
		    
		lineWorker             = null;
		lineTimer              = null;
		
		if (deviceOutputLine != null) {
			deviceOutputLine.stop();
			deviceOutputLine.close();
			deviceOutputLine         = null;
		}
		
		// With both channels unassigned, renderMedia ignores every packet until streams are added
		// again.
		this.leftStreamId          = -1;
		this.rightStreamId         = -1;
		this.leftChannelSamples    = null;
		this.rightChannelSamples   = null;

		// free current allocated decoders

        Enumeration decoderKeys = mediaDecodersTable.keys();
        
        // Removing while enumerating is allowed here because a Hashtable's key Enumeration does
        // not fail fast.
        while (decoderKeys.hasMoreElements()) {
    		Integer  key = (Integer)  decoderKeys.nextElement();
			Decoder oldDecoder = (Decoder)mediaDecodersTable.remove(key);
    		
    		if (oldDecoder != null) {
    			DecoderSelector.getInstance().freeDecoder(oldDecoder);
    		}
        }

        mediaDecodersTable.clear();

		if (logger.isDebugEnabled()) {
		    logger.debug("Host Media Device stopped");
		}
	}

	/** Flush the audio output line */
	public void flush() {
		if (deviceOutputLine != null)
			deviceOutputLine.flush();
	}

	/** Add the media stream. 
     * 
     * @param streamId the stream number
     * @param codecName new codec name
     */
	public void addStream(int streamId, String codecName) {

		// A third stream is refused with a warning, not an exception; a stream must be removed
		// before another can take its place.
		if (mediaDecodersTable.size() >= 2) {
			logger.warn("Ignoring stream no: " + streamId + ". Cannot render more than 2 streams.");
			return;
		}
	    
		Integer key = new Integer(streamId);
		Decoder decoder = DecoderSelector.getInstance().allocateDecoder(codecName);
		
		if (decoder == null) {
			logger.warn("Ignoring stream no: " + streamId + ". The media format is not supported.");
			return;
		}

		mediaDecodersTable.put(key, decoder);

    	// The table size after insertion picks the channel, and any stale samples left on that
    	// channel are dropped.
    	if (mediaDecodersTable.size() == 1) {
    		this.leftStreamId = streamId;
        	this.leftChannelSamples = null;
        	if (logger.isDebugEnabled())
	    	    logger.debug("Added (left) stream: " + streamId + " with decoder: " + decoder.getName());
    	}
    	else if (mediaDecodersTable.size() == 2) {
    		this.rightStreamId      = streamId;
    		this.rightChannelSamples = null;
    		if (logger.isDebugEnabled()) 
    	    	logger.debug("Added (right) stream: " + streamId + " with decoder: " + decoder.getName());
    	}
    	else {
    		throw new RuntimeException("Incorrect number of streams in media decoders table: " + mediaDecodersTable.size());
    	}
    }

    /** Change the stream decoding media. */
	public void changeStream(int streamId, String codecName) {

		Integer key = new Integer(streamId);

		if (! mediaDecodersTable.containsKey(key)) return;

		// The old decoder is freed before the new one is allocated, so an unsupported new codec
		// leaves the stream with no decoder.
		Decoder  oldDecoder = (Decoder) mediaDecodersTable.remove(key);
		
		if (oldDecoder != null) DecoderSelector.getInstance().freeDecoder(oldDecoder);
		
		Decoder decoder = DecoderSelector.getInstance().allocateDecoder(codecName);

		// The failed stream leaves its channel; if it was left, the right stream moves to the left
		// channel with its pending samples.
		if (decoder == null) {
			
			if (leftStreamId == streamId) {
				leftStreamId = rightStreamId;
				rightStreamId = -1;
				leftChannelSamples = rightChannelSamples;
				rightChannelSamples = null;
			}
			else if (rightStreamId == streamId) {
				rightStreamId = -1;
				rightChannelSamples = null;
			}
		}
    	else {
        	// Channels stay as they are; samples already decoded with the old codec stay pending
        	// for the next mix.
        	mediaDecodersTable.put(key, decoder);
    	}
    }

    /** Remove the media stream. 
     * 
     * @param streamId the stream number
     */
	public void removeStream(int streamId) {

		Integer key = new Integer(streamId);

		if (! mediaDecodersTable.containsKey(key)) return;

		Decoder oldDecoder = (Decoder) mediaDecodersTable.remove(key);
		
		if (oldDecoder != null) DecoderSelector.getInstance().freeDecoder(oldDecoder);
		
		if (logger.isDebugEnabled())
		    logger.debug("Removed stream: " + streamId);

		// Last stream gone: queued mixes and audio already in the line are discarded so nothing
		// stale plays.
		if (mediaDecodersTable.isEmpty()) {
			leftStreamId = -1;
			leftChannelSamples = null;
			synchronized (mixQueueLock) { mixQueue.clear(); }
			if (deviceOutputLine != null) deviceOutputLine.flush();
			return;
		}

		// The remaining stream must sit on the left channel, since a mix is built only when left
		// samples exist.
		if (this.leftStreamId == streamId) {
        	this.leftStreamId = this.rightStreamId;
		    this.rightStreamId   = -1;
		    this.leftChannelSamples = this.rightChannelSamples;
			this.rightChannelSamples = null;
			if (logger.isDebugEnabled())
			    logger.debug("Left stream changing to: " + leftStreamId);
		}
        else if (this.rightStreamId == streamId) {
		    this.rightStreamId      = -1;
			this.rightChannelSamples = null;
		}
	}
	
	/**
	 * Queues the pending stereo mix and decodes the given samples into the stream's channel.
	 *
	 * @param streamId the stream the samples belong to
	 * @param buf buffer to play
	 */
	public void renderMedia(int streamId, byte buf[])
	{
		if ((this.leftStreamId != streamId) && (this.rightStreamId != streamId)) return;
		
		byte stereoMix[] = null;

		// A mix is built only when a left packet arrives with earlier left samples pending. Right
		// packets are only stored, so the left stream paces output.
		if (streamId == leftStreamId && this.leftChannelSamples != null) {

			boolean monoStream = this.rightChannelSamples == null;

			if (monoStream) {

				// Each left sample fills the left half of a 4-byte frame and the right half is
				// zero, e.g. [a0 a1 b0 b1] becomes [a0 a1 0 0 b0 b1 0 0].
				stereoMix = new byte[this.leftChannelSamples.length * 2];
				Arrays.fill(stereoMix, (byte) 0);

				for (int byteIdx = 0; byteIdx < this.leftChannelSamples.length; byteIdx += 2) {
					stereoMix[(byteIdx * 2) + 0] = this.leftChannelSamples[byteIdx  ];
					stereoMix[(byteIdx * 2) + 1] = this.leftChannelSamples[byteIdx + 1];
					stereoMix[(byteIdx * 2) + 2] = 0;
					stereoMix[(byteIdx * 2) + 3] = 0;
				}

			}
			else {

				// Frame count follows the left samples, rounded up. Left 6 bytes with right 4
				// gives 12 bytes; at byteIdx 4 the right half is 0 0, and extra right bytes are
				// cut.
				stereoMix = new byte[((this.leftChannelSamples.length + 1) / 2) * 4];

				for (int byteIdx = 0; byteIdx < this.leftChannelSamples.length; byteIdx += 2) {
					if (byteIdx + 1 < this.leftChannelSamples.length) {
						stereoMix[(byteIdx * 2) + 0] = this.leftChannelSamples[byteIdx  ];
						stereoMix[(byteIdx * 2) + 1] = this.leftChannelSamples[byteIdx + 1];
					}
					else {
						stereoMix[(byteIdx * 2) + 0] = 0;
						stereoMix[(byteIdx * 2) + 1] = 0;
					}

					if (byteIdx + 1 < this.rightChannelSamples.length) {
						stereoMix[(byteIdx * 2) + 2] = this.rightChannelSamples[byteIdx  ];
						stereoMix[(byteIdx * 2) + 3] = this.rightChannelSamples[byteIdx + 1];
					}
					else {
						stereoMix[(byteIdx * 2) + 2] = 0;
						stereoMix[(byteIdx * 2) + 3] = 0;
					}
				}
			}
		}

		// Pending samples are cleared once queued, so each decoded packet is mixed at most once.
		if (stereoMix != null) {
			synchronized (mixQueueLock) {
				mixQueue.addLast(stereoMix);
			}
			this.leftChannelSamples = null;
			this.rightChannelSamples = null;
		}

   		// The mix above used samples from earlier packets; this packet's decode replaces them
   		// below.
   		Decoder decoder = (Decoder) mediaDecodersTable.get(new Integer(streamId));

		if (decoder == null) return;
			
		byte samples[] = null;
	
		if (streamId == this.leftStreamId) {

			// Sized by the expansion factor and trimmed if the decoder returns fewer bytes. A
			// failed decode leaves an empty non-null array, which the next left packet turns into
			// a zero-length mix.
			samples = new byte[buf.length * decoder.getExpansionFactor()];

			int decodedBytes = 0;

			try {
				decodedBytes = decoder.decode(buf, 0, buf.length, samples, 0);
			}
			catch (Throwable t) {
				logger.error("Unexpected: bytesToDecode=" + buf.length, t);
				decodedBytes = 0;
			}

			if (decodedBytes != samples.length) {
				this.leftChannelSamples = new byte[decodedBytes];
				System.arraycopy(samples, 0, this.leftChannelSamples, 0, decodedBytes);
			}
			else {
				this.leftChannelSamples = samples;
			}
		}

		// A newer right packet overwrites right samples not yet mixed, so only the latest one
		// since the last left packet is played.
		if (streamId == this.rightStreamId) {

			samples = new byte[buf.length * decoder.getExpansionFactor()];

			int decodedBytes = 0;

			try {
				decodedBytes = decoder.decode(buf, 0, buf.length, samples, 0);
			}
			catch (Throwable t) {
				logger.error("Unexpected: bytesToDecode=" + buf.length, t);
				decodedBytes = 0;
			}

			if (decodedBytes != samples.length) {
				this.rightChannelSamples = new byte[decodedBytes];
				System.arraycopy(samples, 0, this.rightChannelSamples, 0, decodedBytes);
			}
			else {
				this.rightChannelSamples = samples;
			}
		}

	}

	private void playMedia() {

		// Runs on the timer thread and holds the lock for the whole drain, so renderMedia waits
		// while buffers are written.
		synchronized (mixQueueLock) {

			while (! mixQueue.isEmpty()) {

			    byte mixBuffer[] = (byte[]) mixQueue.getFirst();
				
			    // only write data if there is enough room
				
			    if (mixBuffer.length < deviceOutputLine.available()) {
					deviceOutputLine.write(mixBuffer, 0, mixBuffer.length);
				    if (!deviceOutputLine.isRunning())
						// wait until the buffer is at least half full before starting
						if(deviceOutputLine.available() <= deviceOutputLine.getBufferSize()/2) {
						    deviceOutputLine.start();
						}
					mixQueue.removeFirst();
				}
				else {
				    break;
				}
			}
		}
	}

	/**
	 * In bytes: 8000 four-byte frames, one second of audio at 8000 Hz.
	 */
	private final int         BUFFER_SIZE      = 32000;    // audio line buffer size
	private final int         SAMPLE_RATE      = 8000;   // Hertz
	private final int         SAMPLE_SIZE      = 16;      // bits per sample
	private final int         CHANNEL_CNT      = 2;		// 2 channels: stereo
	/**
	 * 2 channels * 16 bits / 8 = 4 bytes per frame.
	 */
	private final int         FRAME_SIZE       = CHANNEL_CNT * SAMPLE_SIZE / 8;
	private final int         FRAME_RATE       = SAMPLE_RATE;
	private final AudioFormat STEREO_PCM_FORMAT = new AudioFormat(
		  AudioFormat.Encoding.PCM_SIGNED,  
		  SAMPLE_RATE, SAMPLE_SIZE, CHANNEL_CNT,
		  FRAME_SIZE, FRAME_RATE, false);
	/**
	 * The constructor also uses this to test mixers, so the chosen mixer can give a line in
	 * exactly this format.
	 */
	private final     DataLine.Info DATA_LINE_INFO = new DataLine.Info(SourceDataLine.class, STEREO_PCM_FORMAT, BUFFER_SIZE);
	private           Mixer   deviceMixer;
	private           SourceDataLine deviceOutputLine;
	private           SafeTimer    lineTimer;
	private           SafeTimerTask  lineWorker;
    // mix stereo sound work variables
    private           LinkedList mixQueue;
	/**
	 * Guards mixQueue only; the channel fields and decoder table are used without it.
	 */
	private           Object     mixQueueLock;
	private           int        activeStreamId;
	private           int        leftStreamId;
	private           int        rightStreamId;
	/**
	 * Decoded samples of the latest packet for each channel, waiting to be interleaved; null when
	 * nothing is pending.
	 */
	private           byte       leftChannelSamples[];
    private           byte       rightChannelSamples[];
	private           Hashtable  mediaDecodersTable;	   
 	private static Logger logger = LoggerFactory.getLogger("com.talnetix.base.audio");
}
