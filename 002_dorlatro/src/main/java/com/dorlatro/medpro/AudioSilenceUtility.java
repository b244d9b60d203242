package com.dorlatro.medpro;

import java.util.Arrays;

import javax.sound.sampled.AudioFormat;

public class AudioSilenceUtility {
	// Return silence samples for specified sample count
	public static byte[] getSilence(AudioFormat af, int sampleCnt) {
		// sampleCnt counts samples per channel word, not frames; multi-channel callers must
		// multiply.
		int byteCnt = AudioFormatUtility.getBytesPerSample(af) * sampleCnt;
		byte[] silenceBuffer = new byte[byteCnt];
		
		// Fill with "silence" default for audio encoding
		if (af.getEncoding().equals(AudioFormat.Encoding.ALAW)) {
			// A-law and mu-law silence is not byte zero, so encoded streams need these fill
			// values.
			Arrays.fill(silenceBuffer, (byte) 0xd5);
		} else if (af.getEncoding().equals(AudioFormat.Encoding.ULAW)) {
			Arrays.fill(silenceBuffer, (byte) 0xff);
		} else {
			// Expected to be signed PCM
			Arrays.fill(silenceBuffer, (byte) 0x00);
		}
		
		return silenceBuffer;
	}
	
	// Fill destination buffer with silence samples up to maxByteCnt bytes
	// Return number of samples filled
	public static int getSilence(AudioFormat af, byte[] dstBuf,
			int dstBufOffset, int maxByteCnt) {
		// Leftover bytes beyond a whole sample are left untouched in dstBuf.
		int sampleCnt = maxByteCnt / AudioFormatUtility.getBytesPerSample(af);
		byte[] silenceBuffer = AudioSilenceUtility.getSilence(af, sampleCnt);

		for (int idx = 0; idx < silenceBuffer.length; idx++) {
			dstBuf[dstBufOffset+idx] = silenceBuffer[idx];
		}
		
		return sampleCnt;
	}
}
