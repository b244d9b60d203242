/*
 * Decodes a stream of fixed-size SPEEX-encoded frames into PCM bytes on demand, and exposes the
 * result as an AudioInputStream in the target format the caller gives. Each decoded frame is kept
 * in pcmBuffer with a read position. A caller asking for less than a frame is therefore served
 * over several reads before the next frame is pulled from the wrapped stream. The decoder is
 * allocated in the constructor and released in close, after which any read throws; skip, available
 * and reset always throw.
 */
package com.dorlatro.sampled.spi;

import com.dorlatro.codec.CodecUtility;
import com.dorlatro.codec.speex.SPEEXDecoder;
import com.dorlatro.medpro.AudioFormats;

import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

public class TRCSPX2PCMAudioInputStream extends AudioInputStream {
	
	/**
	 * Each decode call consumes exactly this many encoded bytes, taken from the frame size of the
	 * TRCSPX format.
	 */
	private static final int ENCODER_FRAME_SIZE = AudioFormats.TRCSPX_FORMAT.getFrameSize();

	private SPEEXDecoder decoder;
	/**
	 * Decoded PCM of the current frame, or null when it is used up and the next frame must be
	 * read; pcmBufferIdx is the next unread byte in it.
	 */
	private byte[] pcmBuffer;
	private int pcmBufferIdx;
	
	public TRCSPX2PCMAudioInputStream(InputStream stream, AudioFormat targetFormat, long frameLen) {
		super(stream, targetFormat, frameLen);
		this.decoder = CodecUtility.allocateSPEEXDecoder();
		this.pcmBuffer = null;
		this.pcmBufferIdx = 0;
	}
	
	@Override
	public void close() throws IOException {
		try {
			super.close();
		} finally {
			CodecUtility.freeSPEEXDecoder(this.decoder);
			this.decoder = null;
		}	
	}
	
	@Override
	public int read() throws IOException {
		byte[] dstBuf = new byte[1];
		// Delegates to the bulk read; a result of -1 or 0 both become end of stream, and a byte is
		// returned unsigned, from 0 to 255.
		int byteCnt = read(dstBuf);
		return byteCnt <= 0 ? -1 : dstBuf[0] & 0xff;
	}
	
	@Override
	public int read(byte[] dstBuf) throws IOException {
		return read(dstBuf, 0, dstBuf.length);
	}
	
	@Override
	public int read(byte[] dstBuf, int dstBufOffset, int maxByteCnt) throws IOException {
		if (this.decoder == null) throw new IOException("No active decoder");
		
		int byteCnt;
		
		int bytesToDeliver = maxByteCnt;
		int bytesDelivered = 0;
	
		// Serves the request from leftover PCM first, then by decoding frames. The loop also stops
		// at end of input, on a trailing partial frame (whose bytes are dropped) or on an empty
		// decode result. When nothing was delivered, including for a request of zero bytes, the
		// method returns -1.
		while (bytesToDeliver > 0) {
			
			if (this.pcmBuffer != null) {
				// COPY IN REMAINING DATA TO BE READ FROM LAST PCM BUFFER
				byteCnt = this.pcmBuffer.length - this.pcmBufferIdx;
				// Example: with 220 leftover bytes and 500 requested, all 220 are copied and the
				// buffer is released; with 500 leftover and 100 requested, 100 are copied and
				// pcmBufferIdx advances by 100.
				if (byteCnt < bytesToDeliver) {
					// GRAB ALL REMAINING BYTES
					System.arraycopy(this.pcmBuffer, this.pcmBufferIdx, dstBuf, dstBufOffset+bytesDelivered, byteCnt);
					bytesDelivered += byteCnt;
					bytesToDeliver -= byteCnt;
					this.pcmBuffer = null;
				} else {
					System.arraycopy(this.pcmBuffer, this.pcmBufferIdx, dstBuf, dstBufOffset+bytesDelivered, bytesToDeliver);
					this.pcmBufferIdx += bytesToDeliver;
					bytesDelivered += bytesToDeliver;
					bytesToDeliver = 0;
				}
			} else {
				// READ NEXT SET OF ENCODED BYTES
				byte[] srcBuf = new byte[ENCODER_FRAME_SIZE];
				int srcCnt = 0;
				// super.read may return fewer bytes than asked, so it is called until a whole
				// frame is gathered or the input ends.
				while (srcCnt < srcBuf.length) {
					byteCnt = super.read(srcBuf, srcCnt, srcBuf.length - srcCnt);
					if (byteCnt < 0) break;
					srcCnt += byteCnt;
				}
				byteCnt = srcCnt;
				if (byteCnt <= 0) break; // END OF STREAM
				if (byteCnt != srcBuf.length) break; // INPUT BUFFER IS NOT CORRECT SIZE FOR DECODING
				
				// DECODE THE ENCODER FRAME 
				this.pcmBuffer = this.decoder.decode(srcBuf, 0, srcBuf.length);
				if (this.pcmBuffer.length <= 0) break; // ENCODER FRAME COULD NOT BE DECODED
				this.pcmBufferIdx = 0;
				
				if (this.pcmBuffer.length < bytesToDeliver) {
					System.arraycopy(this.pcmBuffer, 0, dstBuf, dstBufOffset + bytesDelivered, this.pcmBuffer.length);
					bytesDelivered += this.pcmBuffer.length;
					bytesToDeliver -= this.pcmBuffer.length;
					this.pcmBuffer = null;			
				} else {
					System.arraycopy(this.pcmBuffer, 0, dstBuf, dstBufOffset + bytesDelivered, bytesToDeliver);
					// The rest of this frame stays in pcmBuffer for the next call.
					this.pcmBufferIdx = bytesToDeliver;
					bytesDelivered += bytesToDeliver;
					bytesToDeliver = 0;
				}
			}
		}

		// RETURN THE NUMBER OF BYTES THAT WERE WRITTEN TO THE BUFFER
		return bytesDelivered == 0 ? -1 : bytesDelivered;
	}

	@Override
	public long skip(long skipCnt) throws IOException {
		throw new IOException("Not implemented");	
	}
	
	@Override 
	public int available() throws IOException {
		throw new IOException("Not implemented");	
	}
	
	@Override
	public boolean markSupported() {
		return false;
	}
	
	@Override
	public void reset() throws IOException {
		throw new IOException("Not implemented");	
	}
}
