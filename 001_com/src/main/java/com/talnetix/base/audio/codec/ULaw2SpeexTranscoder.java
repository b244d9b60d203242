package com.talnetix.base.audio.codec;

import com.dorlatro.codec.g711.G711ULawDecoder;

/**
 * Transcodes G.711 u-law ("PCMU") into Speex frames.
 */
public class ULaw2SpeexTranscoder extends G711ToSpeexTranscoder {

	public ULaw2SpeexTranscoder() {
		super(new G711ULawDecoder());
	}
}
