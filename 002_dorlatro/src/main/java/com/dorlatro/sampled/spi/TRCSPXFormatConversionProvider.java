/*
 * Offers Java Sound exactly one conversion: TRCSPX-encoded audio to signed PCM, with
 * PcmAudioFormats.NB_MONO as the only target format. The query methods answer from those two fixed
 * encodings. Both getAudioInputStream overloads check the request through the inherited
 * isConversionSupported and through getTargetFormats. They return the source stream unchanged when
 * its format equals the target, and otherwise wrap it in TRCSPX2PCMAudioInputStream with an
 * unspecified frame length, which decodes as it is read.
 */
package com.dorlatro.sampled.spi;

import com.dorlatro.medpro.AudioFormatEncoding;
import com.dorlatro.medpro.PcmAudioFormats;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.spi.FormatConversionProvider;

public class TRCSPXFormatConversionProvider extends FormatConversionProvider {

    @Override
	public boolean isSourceEncodingSupported(AudioFormat.Encoding sourceEncoding) {
		return sourceEncoding.equals(AudioFormatEncoding.TRCSPX);
	}
	
	@Override
	public boolean isTargetEncodingSupported(AudioFormat.Encoding targetEncoding) {
		return targetEncoding.equals(AudioFormat.Encoding.PCM_SIGNED);
	}
	
	// RETURN A LIST OF THE SUPPORTED SOURCE ENCODINGS
	@Override
	public AudioFormat.Encoding[] getSourceEncodings() {
		// A new array is built on each call, so a caller changing the returned array affects
		// nothing here.
		AudioFormat.Encoding[] encodings = {AudioFormatEncoding.TRCSPX};
		return encodings;
	}
	
	// RETURN A LIST OF THE SUPPORTED TARGET ENCODINGS
	@Override
	public AudioFormat.Encoding[] getTargetEncodings() {
		AudioFormat.Encoding[] encodings = {AudioFormat.Encoding.PCM_SIGNED};
		return encodings;
	}
	
	// RETURN A LIST OF ENCODINGS THAT THE SOURCE DATA CAN BE CONVERTED TO USING THIS PROVIDER
	@Override
	public AudioFormat.Encoding[] getTargetEncodings(AudioFormat sourceFormat) {
		AudioFormat.Encoding[] encodings = new AudioFormat.Encoding[0];
		if (sourceFormat.getEncoding().equals(AudioFormatEncoding.TRCSPX)) {
			encodings = getTargetEncodings();
		}
		return encodings;
	}
	
	// RETURN A LIST OF FORMATS THAT THE SOURCE DATA CAN BE CONVERTED TO USING THIS PROVIDER
	@Override
	public AudioFormat[] getTargetFormats(AudioFormat.Encoding targetEncoding, AudioFormat sourceFormat) {
		// The source encoding and the target encoding must both match; any other pair yields an
		// empty array rather than null, which is how an unsupported conversion is reported.
		if (sourceFormat.getEncoding() instanceof AudioFormatEncoding && sourceFormat.getEncoding().equals(AudioFormatEncoding.TRCSPX) && targetEncoding.equals(AudioFormat.Encoding.PCM_SIGNED) ) {
			AudioFormat[] formats = {PcmAudioFormats.NB_MONO};
			return formats;
		} else {
			AudioFormat[] formats = new AudioFormat[0];
			return formats;
		}		
	}
	
	@Override
	public AudioInputStream getAudioInputStream(AudioFormat.Encoding targetEncoding, AudioInputStream sourceStream) {
		// The inherited check consults getTargetEncodings for this source format, so only a TRCSPX
		// source with a PCM_SIGNED target passes.
		if (!isConversionSupported(targetEncoding, sourceStream.getFormat())) throw new IllegalArgumentException("Conversion not supported");		
		AudioFormat[] formats = getTargetFormats(targetEncoding, sourceStream.getFormat());
		if (formats == null || formats.length <= 0) throw new IllegalArgumentException("Target format not found");

		AudioFormat sourceFormat = sourceStream.getFormat();
		// The first and only offered format, NB_MONO, becomes the format of the decoded stream.
		AudioFormat targetFormat = formats[0];
		if ( sourceFormat.equals(targetFormat) ) return sourceStream;

		// These two checks repeat the encoding rules on the formats actually in hand before the
		// decoding stream is built; each failure names both formats in its message.
		if (sourceFormat.getEncoding().equals(AudioFormatEncoding.TRCSPX) == false) {
			throw new IllegalArgumentException("Unable to convert " + sourceFormat.toString() + " to " + targetFormat.toString());
		}

		if (targetFormat.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED) == false) {
			throw new IllegalArgumentException("Unable to convert " + sourceFormat.toString() + " to " + targetFormat.toString());
		}
		
		return new TRCSPX2PCMAudioInputStream(sourceStream, targetFormat, AudioSystem.NOT_SPECIFIED);
	}

	@Override
	public AudioInputStream getAudioInputStream(AudioFormat targetFormat, AudioInputStream sourceStream) {
    	// The inherited check compares the caller's format against those from getTargetFormats, so
    	// only a PCM_SIGNED format that matches NB_MONO passes.
    	if (isConversionSupported(targetFormat, sourceStream.getFormat()) == false) throw new IllegalArgumentException("Conversion not supported");		
		AudioFormat[] formats = getTargetFormats(targetFormat.getEncoding(), sourceStream.getFormat());
		// Unlike the encoding overload, this one passes on the caller's targetFormat, not the
		// offered NB_MONO, and that format becomes the format of the decoded stream.
		if (formats == null || formats.length <= 0) throw new IllegalArgumentException("Target format not found");
		
		AudioFormat sourceFormat = sourceStream.getFormat();
		if ( sourceFormat.equals(targetFormat) ) return sourceStream;
		
		if (sourceFormat.getEncoding().equals(AudioFormatEncoding.TRCSPX) == false) {
			throw new IllegalArgumentException("Unable to convert " + sourceFormat.toString() + " to " + targetFormat.toString());
		}

		if (targetFormat.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED) == false) {
			throw new IllegalArgumentException("Unable to convert " + sourceFormat.toString() + " to " + targetFormat.toString());
		}
		
		return new TRCSPX2PCMAudioInputStream(sourceStream, targetFormat, AudioSystem.NOT_SPECIFIED);
	}
}
