/*
 * Turns an AMBE_34 input stream into PCM, decoding one source frame at a time. The constructor
 * takes one decoder per channel from the CodecUtility pool, and close returns them. Each read
 * pulls a whole source frame, splits it into per-channel AMBE data and decodes each channel into
 * pcmBuffer. It then hands out bytes with the channels interleaved two bytes at a time.
 * pcmBufferIdx and pcmFrameByte keep the position between calls, so a read can stop partway
 * through a frame.
 */
package com.dorlatro.sampled.spi;

import com.dorlatro.codec.CodecUtility;
import com.dorlatro.codec.Decoder;
import com.dorlatro.medpro.AudioFormatEncoding;
import com.dorlatro.medpro.AudioFormatUtility;

import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

public class AMBE2PCMAudioInputStream
	extends AudioInputStream
{
	private AudioFormat sourceFormat;
	/**
	 * One decoder per channel, indexed by channel; an entry becomes null once returned to the
	 * pool.
	 */
	private Decoder[] decoder;
	private byte[][] pcmBuffer; // one per channel
	/**
	 * Byte offset of the current two-byte sample within every channel's decoded buffer; it
	 * advances by 2 after all channels of one output frame are delivered.
	 */
	private int pcmBufferIdx;
	private int pcmFrameByte; // next byte within the current interleaved output frame

	/**
	 * Only AMBE_34 is accepted. A null from the pool means no decoder is free, and it is reported
	 * as IllegalArgumentException, just like an unknown encoding.
	 */
	private Decoder getDecoder(AudioFormat sourceFormat)
	{
		Decoder decoder = null;
		if (sourceFormat.getEncoding().equals(AudioFormatEncoding.AMBE_34))
		{
			decoder = CodecUtility.allocateAMBE34Decoder();
			if (decoder == null)
			{
				throw new IllegalArgumentException("All AMBE decoders busy");
			}
			return decoder;
		}
		throw new IllegalArgumentException("Unknown AMBE format: " + sourceFormat.toString());
	}

	private void freeDecoders()
	{
		for (int idx = 0; idx < decoder.length; idx++)
		{
			if (decoder[idx] != null)
			{
				CodecUtility.freeDecoder(decoder[idx]);
				decoder[idx] = null;
			}
		}
	}

	private void resetPcmBuffers()
	{
		for (int idx = 0; idx < pcmBuffer.length; idx++)
		{
			pcmBuffer[idx] = null;
		}
		pcmBufferIdx = 0;
		pcmFrameByte = 0;
	}

	public AMBE2PCMAudioInputStream(InputStream inputStream, AudioFormat sourceFormat, AudioFormat targetFormat, long lengthInFrames)
	{
		super(inputStream, targetFormat, lengthInFrames);
		this.sourceFormat = sourceFormat;
		decoder = new Decoder[sourceFormat.getChannels()];
		int idx = 0;
		// idx advances only on success, so when a later allocation fails, the decoders taken so
		// far are freed before the exception propagates.
		while (idx < decoder.length)
		{
			try
			{
				decoder[idx] = getDecoder(sourceFormat);
				idx++;
			}
			catch (IllegalArgumentException e)
			{
				freeDecoders();
				throw e;
			}
		}
		pcmBuffer = new byte[sourceFormat.getChannels()][];
		resetPcmBuffers();
	}

	@Override
	public void close()
		throws IOException
	{
		try
		{
			super.close();
		}
		finally
		{
			// Decoders go back to the pool even if closing the underlying stream throws.
			freeDecoders();
		}
	}

	@Override
	public int read()
		throws IOException
	{
		byte[] dstBuf = new byte[1];
		int byteCnt = read(dstBuf);
		// Masking with 0xFF maps the byte to 0..255, so a data byte is never mistaken for -1.
		return (byteCnt <= 0) ? -1 : (dstBuf[0] & 0xFF);
	}

	@Override
	public int read(byte[] dstBuf)
		throws IOException
	{
		return read(dstBuf, 0, dstBuf.length);
	}

	@Override
	public int read(byte[] dstBuf, int dstBufOffset, int maxByteCnt)
		throws IOException
	{
		int bytesDelivered = 0;	
		while (bytesDelivered < maxByteCnt)
		{
			// An empty first-channel buffer means the previous decoded frame is fully delivered
			// and a new source frame must be read.
			if (pcmBuffer[0] == null)
			{
				byte[] srcBuff = new byte[sourceFormat.getFrameSize()];
				int byteCnt = 0;
				int readCnt;
				// super.read may return fewer bytes than asked, so reading repeats until a whole
				// frame is in srcBuff or the stream ends.
				while ((byteCnt < srcBuff.length) && ((readCnt = super.read(srcBuff,byteCnt,srcBuff.length - byteCnt)) >= 0))
				{
					byteCnt = byteCnt + readCnt;
				}
				// A short frame at the end of the stream cannot be decoded, so its bytes are dropped.
				if ((byteCnt <= 0) || (byteCnt != srcBuff.length)) {
					// end of stream or partial
					resetPcmBuffers();
					return (bytesDelivered == 0) ? -1 : bytesDelivered;				
				}

				// break up the combined AMBE2 frames out into component channels
				byte[][] ambeBuff = new byte[sourceFormat.getChannels()][];
				if (sourceFormat.getChannels() == 1)
				{
					// fast answer for the common case
					ambeBuff[0] = srcBuff;
				}
				else
				{
					int bytesPerSample = AudioFormatUtility.getBytesPerSample(sourceFormat);
					for (int idx = 0; idx < ambeBuff.length; idx++)
					{
						// Each channel gets an equal share of the source frame, taking
						// bytesPerSample bytes per channel in turn; for example, 2 channels with 1
						// byte per sample turn a0 b0 a1 b1 into a0 a1 and b0 b1.
						ambeBuff[idx] = new byte[sourceFormat.getFrameSize() / sourceFormat.getChannels()];
					}
					int srcBuffIdx = 0;
					int ambeSampleIdx = 0;
					while (srcBuffIdx < srcBuff.length)
					{
						for (int cIdx = 0; cIdx < sourceFormat.getChannels(); cIdx++)
						{
							for (int byteIdx = 0; byteIdx < bytesPerSample; byteIdx++)
							{
								ambeBuff[cIdx][ambeSampleIdx + byteIdx] = srcBuff[srcBuffIdx];
								srcBuffIdx++;
							}
						}
						ambeSampleIdx = ambeSampleIdx + bytesPerSample;
					}
				}
				
				// run through the AMBE decoders
				for (int idx = 0; idx < pcmBuffer.length; idx++)
				{
					// Every channel is decoded from the same source frame, so all buffers cover
					// the same time span; a zero-length result ends the stream.
					pcmBuffer[idx] = decoder[idx].decode(ambeBuff[idx], 0, ambeBuff[idx].length);
					if (pcmBuffer[idx].length <= 0) {
						// end of stream, error
						resetPcmBuffers();
						return (bytesDelivered == 0) ? -1 : bytesDelivered;		
					}
				}
			}
			
			// unbundle the channels and deliver them
			while ((pcmBufferIdx < pcmBuffer[0].length) && (bytesDelivered < maxByteCnt))
			{
				// pcmFrameByte/2 picks the channel and pcmFrameByte%2 picks the byte of its
				// sample. In stereo the order is channel 0 byte 0, channel 0 byte 1, channel 1
				// byte 0, then channel 1 byte 1, after which pcmBufferIdx moves on by 2.
				dstBuf[dstBufOffset + bytesDelivered] = pcmBuffer[pcmFrameByte / 2][pcmBufferIdx + (pcmFrameByte % 2)];
				bytesDelivered++;
				pcmFrameByte++;
				if (pcmFrameByte >= 2 * pcmBuffer.length)
				{
					pcmFrameByte = 0;
					pcmBufferIdx = pcmBufferIdx + 2;
				}
			}
			if (pcmBufferIdx >= pcmBuffer[0].length)
			{
				// can't re-pump until all this is delivered
				resetPcmBuffers();
			}
		}
		// -1 is returned only when no byte was placed in dstBuf during this call.
		return (bytesDelivered == 0) ? -1 : bytesDelivered;		
	}

	/**
	 * Always throws, so a caller that needs to skip must read and discard bytes instead.
	 */
	@Override
	public long skip(long skipCnt)
		throws IOException
	{
		throw new IOException ("Not implemented");
	}

	@Override
	public int available()
		throws IOException
	{
		throw new IOException ("Not implemented");
	}

	/**
	 * Mark and reset are not available: this returns false, and reset always throws.
	 */
	@Override
	public boolean markSupported()
	{
		return (false);
	}

	@Override
	public void reset()
		throws IOException
	{
		throw new IOException ("Not implemented");
	}

}
