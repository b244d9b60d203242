package com.dorlatro.sampled.spi;

import com.dorlatro.codec.CodecUtility;
import com.dorlatro.codec.hqvq.HQVQDecoder;
import com.dorlatro.medpro.AudioFormats;

import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

/**
 * Decodes fixed-size HQVQ frames from the wrapped stream into PCM on demand. Holds a native
 * decoder that close() must release.
 */
public class HQVQ2PCMAudioInputStream extends AudioInputStream {
	private final static int ENCODER_FRAME_SIZE = AudioFormats.HQVQ_FORMAT.getFrameSize();
	
	private HQVQDecoder decoder = CodecUtility.allocateHQVQDecoder();
	/**
	 * Decoded PCM not yet handed out; null means the next frame must be decoded. pcmBufferIdx is
	 * the next unread byte in it.
	 */
	private byte[] pcmBuffer = null;
	private int pcmBufferIdx = 0;

	/***************************************************************************
	 * Constructs an audio input stream that converts a byte oriented stream
	 * in a known source format into a byte oriented stream in a known
	 * target format and of a know length.  Since this class extends AudioInputStream,
	 * it is treated as an audio source, just like TargetDataLines or other 
	 * source data lines. Therefore, it can be converted by any converter 
	 * which supports AudioInputStreams as its source.
	 * @param inputStream
	 * @param targetFormat
	 * @param lengthInFrames
	 **************************************************************************/	
	public HQVQ2PCMAudioInputStream(InputStream inputStream, AudioFormat targetFormat, long lengthInFrames) {
		super(inputStream, targetFormat, lengthInFrames);
	}
	
	@Override
	public void close() throws IOException {
		try {
			super.close();
		} finally {
			// Freed in finally so the decoder is released even if closing the source stream fails;
			// the null then makes later reads fail fast.
			CodecUtility.freeHQVQDecoder(decoder);
			decoder = null;
		}
	}

	@Override
	public int read() throws IOException {
		byte[] dstBuf = new byte[1];
		int byteCnt = read(dstBuf);
		// Masking returns 0..255 as the InputStream contract requires, keeping -1 for end of
		// stream.
		return (byteCnt <= 0) ? -1 : (dstBuf[0] & 0xFF);
	}
	
	@Override
	public int read(byte[] dstBuf) throws IOException {
		return read(dstBuf, 0, dstBuf.length);
	}

	/***************************************************************************
	 * Reads PCM bytes from the audio input stream.
	 * @return the actual number of bytes read 
	 * @param dstBuf the byte array into which the bytes will be written
	 * @param dstBufOffset starting point within dstBuf from which the first byte is written
	 * @param dstByteCnt the requested number of bytes to read 
	 * @throws IOException
	 **************************************************************************/
	@Override
	public int read(byte[] dstBuf, final int dstBufOffset, final int dstByteCnt) throws IOException {
		if (decoder == null) {
			throw new IOException("No active decoder");
		}
		
		int bytesToDeliver = dstByteCnt;
		int bytesDelivered = 0;
		
		// Fills the request first from leftover PCM, then by decoding more frames, until it is
		// satisfied or input runs out.
		while (bytesToDeliver > 0) {
			if (pcmBuffer != null) {
				int byteCnt = pcmBuffer.length - pcmBufferIdx;
				// Leftover is smaller than the request: take it all and drop the buffer so the
				// next pass decodes.
				if (byteCnt < bytesToDeliver) {
					System.arraycopy(pcmBuffer, pcmBufferIdx, 
									 dstBuf, dstBufOffset + bytesDelivered, 
									 byteCnt);
					bytesDelivered += byteCnt;
					bytesToDeliver -= byteCnt;
					pcmBuffer = null;
				} else {
					System.arraycopy(pcmBuffer, pcmBufferIdx, 
							 		 dstBuf, dstBufOffset + bytesDelivered, 
							 		 bytesToDeliver);
					pcmBufferIdx += bytesToDeliver;
					bytesDelivered += bytesToDeliver;
					bytesToDeliver = 0;					
				}				
							
			} else {
				byte[] srcBuf = new byte[ENCODER_FRAME_SIZE];
				int byteCnt = 0;
				int readCnt;
				while (byteCnt < srcBuf.length
						&& (readCnt = super.read(srcBuf, byteCnt, srcBuf.length - byteCnt)) >= 0) {
					byteCnt += readCnt;
				}
				// End of input ends decoding; a partial trailing frame is discarded, not buffered
				// for the next call.
				if (byteCnt <= 0 || byteCnt != srcBuf.length) {
					break;
				}
				pcmBuffer = decoder.decode(srcBuf, 0, srcBuf.length);
				if (pcmBuffer.length <= 0) {
					break;
				}
				pcmBufferIdx = 0;
				if (pcmBuffer.length < bytesToDeliver) {
					System.arraycopy(pcmBuffer, 0, 
									 dstBuf, dstBufOffset + bytesDelivered, 
									 pcmBuffer.length);
					bytesDelivered += pcmBuffer.length;
					bytesToDeliver -= pcmBuffer.length;
					pcmBuffer = null;
				} else {
					System.arraycopy(pcmBuffer, 0, 
							 		 dstBuf, dstBufOffset + bytesDelivered, 
							 		 bytesToDeliver);
					// Remaining decoded bytes stay buffered for the next read call.
					pcmBufferIdx = bytesToDeliver;
					bytesDelivered += bytesToDeliver;
					bytesToDeliver = 0;								
				}
			}			
		}
		
		// Returns -1 only when nothing was delivered, so partial data from an earlier pass is
		// never lost.
		return (bytesDelivered == 0) ? -1 : bytesDelivered;	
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
