package com.talnetix.base.audio.codec;

import com.dorlatro.file.trc.TrcFileConstants;

/**
 * Hands out encoders by codec name: "PCMA" (G.711 A-law) and "PCMU" (G.711 u-law). The encoders
 * keep no state, so they may be shared.
 */
public class EncoderSelector {

	private static EncoderSelector instance = new EncoderSelector();

	private final Encoder aLawEncoder = new G711Encoder(TrcFileConstants.PCMA_CODEC);
	private final Encoder uLawEncoder = new G711Encoder(TrcFileConstants.PCMU_CODEC);

	private EncoderSelector() {
	}

	public static EncoderSelector getInstance() {
		return instance;
	}

	/**
	 * @param codecName the codec name (case is ignored)
	 * @return the encoder, or null if the codec is not supported
	 */
	public Encoder getEncoder(String codecName) {
		if (TrcFileConstants.PCMA_CODEC.equalsIgnoreCase(codecName)) {
			return aLawEncoder;
		}
		if (TrcFileConstants.PCMU_CODEC.equalsIgnoreCase(codecName)) {
			return uLawEncoder;
		}
		return null;
	}
}
