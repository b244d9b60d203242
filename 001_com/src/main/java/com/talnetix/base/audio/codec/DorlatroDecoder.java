package com.talnetix.base.audio.codec;

import com.dorlatro.codec.CodecUtility;

/**
 * Decoder backed by one of the dorlatro codec decoders (G.711 A-law and u-law, Speex), which
 * return the PCM of each call in a new array.
 */
class DorlatroDecoder implements Decoder {

	private final String name;
	private final int expansionFactor;
	private com.dorlatro.codec.Decoder decoder;

	/**
	 * @param name the codec name
	 * @param expansionFactor the most PCM bytes one encoded byte gives
	 * @param decoder the dorlatro decoder, allocated through CodecUtility
	 */
	DorlatroDecoder(String name, int expansionFactor, com.dorlatro.codec.Decoder decoder) {
		this.name = name;
		this.expansionFactor = expansionFactor;
		this.decoder = decoder;
	}

	public int decode(byte[] input, int readIdx, int toRead, byte[] output, int writeIdx) {
		byte[] pcm = decoder.decode(input, readIdx, toRead);
		System.arraycopy(pcm, 0, output, writeIdx, pcm.length);
		return pcm.length;
	}

	public int getExpansionFactor() {
		return expansionFactor;
	}

	public String getName() {
		return name;
	}

	/**
	 * Gives the dorlatro decoder back to CodecUtility; the decoder cannot be used afterwards.
	 */
	void free() {
		CodecUtility.freeDecoder(decoder);
		decoder = null;
	}
}
