package com.talnetix.base.audio.codec;

import org.xiph.speex.SpeexEncoder;

/**
 * Transcodes a G.711 stream into the Speex narrow-band frames of transcoded recordings: 8 kHz
 * mono, quality 8, one 38-byte frame for each 20 ms (160 samples). PCM that does not fill a
 * frame is kept for the next call.
 */
abstract class G711ToSpeexTranscoder implements Transcoder {

	private static final int NARROW_BAND_MODE = 0;
	private static final int QUALITY = 8;
	private static final int SAMPLE_RATE = 8000;
	private static final int CHANNELS = 1;

	private final com.dorlatro.codec.Decoder g711Decoder;
	private final SpeexEncoder encoder;
	// PCM bytes of one Speex frame
	private final int pcmFrameSize;
	private final byte[] pcmFrame;
	private int pcmFrameFill;

	/**
	 * @param g711Decoder the decoder of the input encoding
	 */
	G711ToSpeexTranscoder(com.dorlatro.codec.Decoder g711Decoder) {
		this.g711Decoder = g711Decoder;
		this.encoder = new SpeexEncoder();
		encoder.init(NARROW_BAND_MODE, QUALITY, SAMPLE_RATE, CHANNELS);
		pcmFrameSize = 2 * CHANNELS * encoder.getFrameSize();
		pcmFrame = new byte[pcmFrameSize];
		pcmFrameFill = 0;
	}

	/**
	 * @param output buffer to write to; the Speex frames take less room than the G.711 input
	 */
	public int transcode(byte[] input, int readIdx, int toRead, byte[] output, int writeIdx) {
		byte[] pcm = g711Decoder.decode(input, readIdx, toRead);
		int written = 0;
		int pcmIdx = 0;
		while (pcmIdx < pcm.length) {
			int n = Math.min(pcmFrameSize - pcmFrameFill, pcm.length - pcmIdx);
			System.arraycopy(pcm, pcmIdx, pcmFrame, pcmFrameFill, n);
			pcmFrameFill += n;
			pcmIdx += n;
			if (pcmFrameFill == pcmFrameSize) {
				encoder.processData(pcmFrame, 0, pcmFrameSize);
				written += encoder.getProcessedData(output, writeIdx + written);
				pcmFrameFill = 0;
			}
		}
		return written;
	}
}
