package com.talnetix.base.audio.codec;

import com.dorlatro.file.trc.TrcFileConstants;

/**
 * G.711 encoder, A-law or u-law: each 16-bit PCM sample becomes one byte. The segment search
 * follows the reference conversion of the ITU-T G.711 tables (linear2alaw / linear2ulaw).
 */
class G711Encoder implements Encoder {

	private static final short[] SEG_AEND = { 0x1F, 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF };
	private static final short[] SEG_UEND = { 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF, 0x1FFF };
	private static final int QUANT_MASK = 0x0F;
	private static final int SEG_SHIFT = 4;
	private static final int ULAW_BIAS = 0x84;
	private static final int ULAW_CLIP = 8159;

	private final boolean aLaw;

	/**
	 * @param codecName "PCMA" for A-law, "PCMU" for u-law
	 */
	G711Encoder(String codecName) {
		this.aLaw = TrcFileConstants.PCMA_CODEC.equalsIgnoreCase(codecName);
	}

	/**
	 * @return 2, the PCM bytes of one sample
	 */
	public int getFrameSize() {
		return 2;
	}

	public int getCompressionFactor() {
		return 2;
	}

	/**
	 * @param toRead number of PCM bytes; an odd last byte is ignored
	 */
	public int encode(byte[] input, int readIdx, int toRead, byte[] output, int writeIdx) {
		int samples = toRead / 2;
		for (int i = 0; i < samples; i++) {
			int lo = input[readIdx + 2 * i] & 0xFF;
			int pcm = (input[readIdx + 2 * i + 1] << 8) | lo;
			output[writeIdx + i] = (byte) (aLaw ? linear2alaw(pcm) : linear2ulaw(pcm));
		}
		return samples;
	}

	private static int search(int value, short[] table) {
		for (int i = 0; i < table.length; i++) {
			if (value <= table[i]) {
				return i;
			}
		}
		return table.length;
	}

	private static int linear2alaw(int pcm) {
		int mask;
		pcm = pcm >> 3;
		if (pcm >= 0) {
			mask = 0xD5;
		} else {
			mask = 0x55;
			pcm = -pcm - 1;
		}
		int seg = search(pcm, SEG_AEND);
		if (seg >= 8) {
			return 0x7F ^ mask;
		}
		int aval = seg << SEG_SHIFT;
		if (seg < 2) {
			aval |= (pcm >> 1) & QUANT_MASK;
		} else {
			aval |= (pcm >> seg) & QUANT_MASK;
		}
		return aval ^ mask;
	}

	private static int linear2ulaw(int pcm) {
		int mask;
		pcm = pcm >> 2;
		if (pcm < 0) {
			pcm = -pcm;
			mask = 0x7F;
		} else {
			mask = 0xFF;
		}
		if (pcm > ULAW_CLIP) {
			pcm = ULAW_CLIP;
		}
		pcm += (ULAW_BIAS >> 2);
		int seg = search(pcm, SEG_UEND);
		if (seg >= 8) {
			return 0x7F ^ mask;
		}
		int uval = (seg << 4) | ((pcm >> (seg + 1)) & 0x0F);
		return uval ^ mask;
	}
}
