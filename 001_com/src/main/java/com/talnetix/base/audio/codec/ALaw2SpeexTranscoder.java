package com.talnetix.base.audio.codec;

import com.dorlatro.codec.g711.G711ALawDecoder;

/**
 * Transcodes G.711 A-law ("PCMA") into Speex frames.
 */
public class ALaw2SpeexTranscoder extends G711ToSpeexTranscoder {

	public ALaw2SpeexTranscoder() {
		super(new G711ALawDecoder());
	}
}
