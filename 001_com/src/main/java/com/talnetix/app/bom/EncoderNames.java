package com.talnetix.app.bom;

import com.dorlatro.file.trc.TrcFileConstants;

/**
 * Maps the codec names of the media streams ("PCMA", "SPEEX", ...) to the audio encoding values
 * stored with recordings (file header field 17 and the databases), and back. Names and values are
 * those of the TRC file format (TrcFileConstants).
 */
public class EncoderNames {

	private static final String[] names = {
		TrcFileConstants.UNKNOWN_CODEC,
		TrcFileConstants.HQVQ_CODEC,
		TrcFileConstants.PCM_CODEC,
		TrcFileConstants.SPEEX_CODEC,
		TrcFileConstants.PCMA_CODEC,
		TrcFileConstants.PCMU_CODEC,
		TrcFileConstants.AMBE_VRP_CODEC,
	};

	private static final short[] values = {
		TrcFileConstants.UNKNOWN_ENCODING,
		TrcFileConstants.HQVQ_ENCODING,
		TrcFileConstants.PCM_ENCODING,
		TrcFileConstants.SPEEX_ENCODING,
		TrcFileConstants.PCMA_ENCODING,
		TrcFileConstants.PCMU_ENCODING,
		TrcFileConstants.AMBE_VRP_ENCODING,
	};

	private EncoderNames() {
	}

	/**
	 * @return the encoding value of the codec name (case is ignored), or the unknown encoding
	 */
	public static short getEncoderValue(String name) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equalsIgnoreCase(name)) {
				return values[i];
			}
		}
		return TrcFileConstants.UNKNOWN_ENCODING;
	}

	/**
	 * @return the codec name of the encoding value, or "UNKNOWN"
	 */
	public static String getEncoderName(short value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == value) {
				return names[i];
			}
		}
		return TrcFileConstants.UNKNOWN_CODEC;
	}

	/**
	 * @return true for uncompressed and G.711 encodings (64 kbit/s and more), which remote clients
	 *         on a slow link are not given
	 */
	public static boolean isHighBandwidthEncoderValue(short value) {
		return value == TrcFileConstants.PCM_ENCODING
			|| value == TrcFileConstants.PCMA_ENCODING
			|| value == TrcFileConstants.PCMU_ENCODING;
	}
}
