package com.dorlatro.medpro;

import java.io.IOException;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.sound.sampled.AudioFormat;

public class AudioSegmentQueue {
	private Queue<byte[]> audioSegmentQueue;
	private SegmentedAudioInputStream audioSegmentAis;
	private long duration;
	private boolean trackingGapFills;
	private long lastPostFillCnt;
	
	// Ensure audio is for requested duration
	private void checkDuration() {
		// Zero or negative duration disables trimming.
		if (duration <= 0) {
			return;
		}
		
		// Determine bytes in requested duration
		// (May truncate too many or too few bytes if rounding is needed)
		int bytesInDuration = Math.round(AudioFormatUtility
				.getBytesInDuration(getAudioFormat(), duration));
		int byteCnt = 0;
		try {
			byteCnt = audioSegmentAis.available();
		} catch (IOException e) {
			// Should not happen since this class creates the stream
			return; // Jump out of checking
		}
		
		// Drops the oldest bytes so only the newest duration of audio stays queued.
		if (byteCnt > bytesInDuration) {
			byte[] b = new byte[byteCnt - bytesInDuration];
			
			try {
				audioSegmentAis.read(b);
			} catch (IOException e) {
				// Someone closed the stream while we were trying to read... let it go
			}
		}
	}

	public AudioSegmentQueue(AudioFormat audioFormat) {
		audioSegmentQueue = new ConcurrentLinkedQueue<byte[]>();
		audioSegmentAis = new SegmentedAudioInputStream(audioFormat,
				audioSegmentQueue);
		
		duration = 0;
		
		trackingGapFills = false;
		lastPostFillCnt = 0;
		
	}

	public AudioFormat getAudioFormat() {
		return audioSegmentAis.getFormat();
	}
	
	public long getDuration() {
		return duration;
	}
	
	public void setDuration(long duration) {
		this.duration = duration;
		
		checkDuration();
	}
	
	public boolean isTrackingGapFills() {
		return trackingGapFills;
	}
	
	public void setTrackingGapFills(boolean trackingGapFills) {
		this.trackingGapFills = trackingGapFills;
		// Records the current fill count as baseline so earlier gap fills are not charged to new
		// segments.
		lastPostFillCnt = (trackingGapFills)
				? audioSegmentAis.getPostFillCnt() : 0;
	}
	
	// Add segment of PCM samples to queue
	public void add(byte[] sampleBuff) {
		if (sampleBuff == null || sampleBuff.length <= 0) {
			throw new IllegalArgumentException("Missing buffer with samples");
		}
		
		// TODO - do partial frame handling
		
		if (trackingGapFills) {
			// Bytes the stream inserted as filler since the last watermark; those many incoming
			// bytes are dropped.
			int deltaPostFillCnt = (int) (audioSegmentAis.getPostFillCnt()
					- lastPostFillCnt);

			if (deltaPostFillCnt > 0) {
				// Gap has started or continued
				if (deltaPostFillCnt > sampleBuff.length) {
					// Incoming segment filled gap; move watermark
					lastPostFillCnt += sampleBuff.length;

					return;
				} else {
					// Part of incoming segment filled gap; discard
					byte[] deltaSampleBuf = Arrays.copyOfRange(sampleBuff,
							deltaPostFillCnt, sampleBuff.length);
					
					audioSegmentQueue.add(deltaSampleBuf);
					lastPostFillCnt += deltaPostFillCnt;
				}
			} else {
				audioSegmentQueue.add(sampleBuff);
			}
		} else {
			audioSegmentQueue.add(sampleBuff);
		}
		
		checkDuration();
	}
	
	public int get(byte[] dstBuf) {
		try {
			return audioSegmentAis.read(dstBuf);
		} catch (IOException e) {
			// Read errors are reported as zero bytes, not as end of stream.
			return 0;
		}
	}
	
	public int available() {
		try {
			return audioSegmentAis.available();
		} catch (IOException e) {
			return 0;
		}
	}

	public void clear() {
		audioSegmentQueue.clear();
	}
}
