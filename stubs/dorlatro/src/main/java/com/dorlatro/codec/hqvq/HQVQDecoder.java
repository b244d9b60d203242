package com.dorlatro.codec.hqvq;

import com.dorlatro.codec.Decoder;

/**
 * STAND-IN for the decoder of the proprietary HQVQ native codec, which cannot be had here.
 * Each whole 300-byte HQVQ frame (300 ms) gives 300 ms of silence as 8 kHz 16-bit mono PCM
 * (4800 bytes); a trailing partial frame gives nothing.
 */
public class HQVQDecoder implements Decoder {

	private static final int FRAME_SIZE = 300;
	private static final int PCM_FRAME_SIZE = 4800;

	@Override
	public byte[] decode(byte[] input, int offset, int maxBytesToDecode) {
		int frameCnt = maxBytesToDecode / FRAME_SIZE;
		return new byte[frameCnt * PCM_FRAME_SIZE];
	}
}
