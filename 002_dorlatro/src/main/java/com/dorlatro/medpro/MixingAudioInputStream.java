package com.dorlatro.medpro;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Queue;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class MixingAudioInputStream extends AudioInputStream {
	/*
	 * Mixes simultaneous audio segments into a single PCM stream.
	 * 
	 * Each queue entry is a two-dimensional byte buffer where the first
	 * index selects the party and the second index holds the samples
	 * for that party.
	 * 
	 * Entries are removed by poll operations on the queue as they are read.
	 * 
	 * When isContinous is true (default), a read that finds no mixed audio
	 * returns silence instead of ending. When false, reads are limited to
	 * the byte count reported by available().
	 */
	
	// Members
	// -Instance
    private Queue<byte[][]> audioSegmentQueue;
	private AudioMixer audioMixer;
    private byte[] mixedBuffer;
    private int mixedBufferIdx;
    private boolean isContinous;
    private boolean isClosed;

	// Constructors
	public MixingAudioInputStream(AudioFormat audioFormat,
			Queue<byte[][]> audioSegmentQueue) {
		this(audioFormat, audioSegmentQueue, true);
	}
	
	public MixingAudioInputStream(AudioFormat audioFormat,
			Queue<byte[][]> audioSegmentQueue, boolean isContinous) {
		// No underlying stream and unknown length; all data comes from the queue.
		super (null, audioFormat, AudioSystem.NOT_SPECIFIED);
		
		// Only the narrowband PCM formats are accepted, so mixing assumes that sample layout.
		if (!(audioFormat.matches(PcmAudioFormats.NB_MONO) ||
				audioFormat.matches(PcmAudioFormats.NB_STEREO))) {
			throw new IllegalArgumentException("Unsupported audio format: "
					+ audioFormat.getEncoding().toString());
		}
        
        this.audioSegmentQueue = audioSegmentQueue;
		this.audioMixer = new AudioMixer();
		// Mix mode fixed here; mixing behaviour is set by AudioMixer.
		this.audioMixer.setMode(AudioMixerMode.AEW);
		this.mixedBuffer = null;
		this.mixedBufferIdx = 0;
		this.isContinous = isContinous;
		this.isClosed = false;
	}
	
	// Methods
	// -Override
	@Override
	public int read() throws IOException {
		byte[] dstBuf = new byte[1];
		int byteCnt = read(dstBuf);
		
		// No byte read: report end of stream
		return (byteCnt <= 0) ? -1 : (dstBuf[0] & 0xFF);
	}
	
	@Override
	public int read(byte[] dstBuf) throws IOException {
		return read(dstBuf, 0, dstBuf.length);
	}
	
	@Override
	public int read(byte[] dstBuf, int dstBufOffset, int maxByteCnt)
	throws IOException {
        // Did someone close the stream? 
        if (isClosed) {
        	// Avoid blocking a reader if closed
        	return -1;
        }
        
		int bytesToDeliver = maxByteCnt;

		if (!isContinous) {
			// Non-continuous reads are capped at what is queued, so no silence is ever invented.
			int byteasAvailable = available();
			
			bytesToDeliver = (maxByteCnt > byteasAvailable)
					? byteasAvailable : maxByteCnt;
		}
		
		int bytesDelivered = 0;
		
		while(bytesToDeliver > 0) {
			// There are bytes to deliver to the caller
			if (mixedBuffer == null) {
				mixedBufferIdx = 0;
				
				byte[][] bufsToMix = audioSegmentQueue.poll();
				
				if (bufsToMix != null) {
					// Mix audio from streams into a single stream
					mixedBuffer = audioMixer.getMix(bufsToMix);
				}
			}

			if (mixedBuffer != null) {
				// There are bytes in mixedBuffer to deliver at mixedBufferIdx
				int byteCnt = mixedBuffer.length - mixedBufferIdx;
								
				// Drains the mixed buffer and loops to poll the next queue entry.
				if (byteCnt <= bytesToDeliver) {
					// Can output all remaining bytes in mixedBuffer
					System.arraycopy(mixedBuffer, mixedBufferIdx, dstBuf,
							dstBufOffset + bytesDelivered, byteCnt);
					
					mixedBuffer = null;
					mixedBufferIdx = 0;

					bytesDelivered += byteCnt;
					bytesToDeliver -= byteCnt;
				} else {
					// Can output all input request
					System.arraycopy(mixedBuffer, mixedBufferIdx, dstBuf,
							dstBufOffset + bytesDelivered, bytesToDeliver);
					
					// Partial consume; the rest stays for the next read.
					mixedBufferIdx += bytesToDeliver;
					
					bytesDelivered += bytesToDeliver;
					bytesToDeliver -= bytesToDeliver;
				}
			} else if (bytesDelivered == 0) {
				// No mixed buffer available to read and nothing has been read to date;
				// go ahead and fill with silence transparent to caller
				int fromIdx = dstBufOffset + bytesDelivered;
		        // Fills up to maxByteCnt, matching bytesToDeliver here since nothing was delivered
		        // yet.
		        int toIdx = dstBufOffset + maxByteCnt;
		        
		        Arrays.fill(dstBuf, fromIdx, toIdx, (byte)0);
		        
		        bytesDelivered += bytesToDeliver;
		        bytesToDeliver = 0;
			} else {
				// No mixed input available, return what's been read to date
				break;
			}
		}

		return bytesDelivered;
	}

	@Override
	public long skip(long nSkip) throws IOException {
		// Callers must read to advance; skip always fails.
		throw new IOException ("Not implemented");
	}
	
	@Override
	public int available() throws IOException {
		if (isClosed) {
			return 0;
		}

    	int byteCnt = 0;

		if (mixedBuffer != null) {
			byteCnt += mixedBuffer.length - mixedBufferIdx;
		}

		if (!audioSegmentQueue.isEmpty()) {
			Iterator<byte[][]> itr = audioSegmentQueue.iterator();
			
			while(itr.hasNext()) {
				// Paged byte buffer is assumed to be uninterleaved PCM
				byte[][]  byteBuf = itr.next();
				// Counts only the first party's length, assuming every party's buffer equals the
				// mixed output length.
				byteCnt += byteBuf[0].length;
			}
		}
		
		return byteCnt;
	}
	
	@Override
	public void close() throws IOException {
		isClosed = true;
		// Queued segments are discarded; later reads return -1.
		audioSegmentQueue.clear();
	}

	@Override
	public boolean markSupported() {
		// No support for mark()
		return false;
	}
	
	@Override
	public void mark(int readlimit) {
		// No operation
	}
	
	@Override
	public void reset() throws IOException {
		// No operation
	}
}
