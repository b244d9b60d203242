package com.talnetix.base.audio.codec;

import com.dorlatro.codec.CodecUtility;
import com.dorlatro.file.trc.TrcFileConstants;
import com.talnetix.app.bom.EncoderNames;

/**
 * Hands out decoders by codec name: "PCMA" (G.711 A-law), "PCMU" (G.711 u-law), "SPEEX" (the
 * Speex narrow-band frames of transcoded recordings, 38 bytes per 20 ms) and, when its native
 * codec is ready, "HQVQ" (the DSP board's 300-byte frames of 300 ms). Each allocation gives a
 * new decoder, which is to be returned with freeDecoder.
 */
public class DecoderSelector {

	/** A Speex frame of 38 bytes decodes to 320 bytes of PCM, so at most 9 bytes per byte. */
	private static final int SPEEX_EXPANSION_FACTOR = 9;

	private static final int G711_EXPANSION_FACTOR = 2;
	/** An HQVQ frame of 300 bytes decodes to 4800 bytes of PCM. */
	private static final int HQVQ_EXPANSION_FACTOR = 16;

	private static DecoderSelector instance = new DecoderSelector();

	private DecoderSelector() {
		CodecUtility.initCodecs();
	}

	public static DecoderSelector getInstance() {
		return instance;
	}

	/**
	 * @return true if a decoder for the codec name (case is ignored) can be allocated
	 */
	public boolean hasDecoder(String codecName) {
		return TrcFileConstants.PCMA_CODEC.equalsIgnoreCase(codecName)
			|| TrcFileConstants.PCMU_CODEC.equalsIgnoreCase(codecName)
			|| TrcFileConstants.SPEEX_CODEC.equalsIgnoreCase(codecName)
			|| (TrcFileConstants.HQVQ_CODEC.equalsIgnoreCase(codecName) && CodecUtility.isHqvqReady());
	}

	/**
	 * @param audioEncoding an encoding value of EncoderNames, as stored with recordings
	 * @return true if a decoder for the encoding can be allocated
	 */
	public boolean hasDecoder(short audioEncoding) {
		return hasDecoder(EncoderNames.getEncoderName(audioEncoding));
	}

	/**
	 * @param codecName the codec name (case is ignored)
	 * @return a new decoder, or null if the codec is not supported
	 */
	public Decoder allocateDecoder(String codecName) {
		if (TrcFileConstants.PCMA_CODEC.equalsIgnoreCase(codecName)) {
			return new DorlatroDecoder(TrcFileConstants.PCMA_CODEC, G711_EXPANSION_FACTOR,
					CodecUtility.allocateG711ALawDecoder());
		}
		if (TrcFileConstants.PCMU_CODEC.equalsIgnoreCase(codecName)) {
			return new DorlatroDecoder(TrcFileConstants.PCMU_CODEC, G711_EXPANSION_FACTOR,
					CodecUtility.allocateG711ULawDecoder());
		}
		if (TrcFileConstants.SPEEX_CODEC.equalsIgnoreCase(codecName)) {
			return new DorlatroDecoder(TrcFileConstants.SPEEX_CODEC, SPEEX_EXPANSION_FACTOR,
					CodecUtility.allocateSPEEXDecoder());
		}
		if (TrcFileConstants.HQVQ_CODEC.equalsIgnoreCase(codecName) && CodecUtility.isHqvqReady()) {
			return new DorlatroDecoder(TrcFileConstants.HQVQ_CODEC, HQVQ_EXPANSION_FACTOR,
					CodecUtility.allocateHQVQDecoder());
		}
		return null;
	}

	/**
	 * Releases a decoder from allocateDecoder; null is ignored.
	 */
	public void freeDecoder(Decoder decoder) {
		if (decoder instanceof DorlatroDecoder) {
			((DorlatroDecoder) decoder).free();
		}
	}
}
