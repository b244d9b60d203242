/*
 * Offers Java Sound a conversion from HQVQ-encoded audio to signed PCM, available only while
 * CodecUtility reports the HQVQ codec ready. The queries describe one path: an HQVQ source, a
 * PCM_SIGNED target and the target format PcmAudioFormats.NB_MONO. Both stream methods check
 * support again and return the source unchanged when it already equals the target. Otherwise they
 * wrap the source in an HQVQ2PCMAudioInputStream that decodes as it is read.
 */
package com.dorlatro.sampled.spi;

import com.dorlatro.codec.CodecUtility;
import com.dorlatro.medpro.AudioFormatEncoding;
import com.dorlatro.medpro.PcmAudioFormats;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioFormat.Encoding;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.spi.FormatConversionProvider;

public class HQVQFormatConversionProvider extends FormatConversionProvider {
	@Override
	public boolean isSourceEncodingSupported(Encoding sourceEncoding) {
		// Readiness is checked on every call, so support can appear or disappear while the program
		// runs.
		return CodecUtility.isHqvqReady() && sourceEncoding.equals(AudioFormatEncoding.HQVQ);
	}

	@Override
	public boolean isTargetEncodingSupported(Encoding targetEncoding) {
		// This returns true without checking codec readiness or the source encoding.
		return targetEncoding.equals(AudioFormat.Encoding.PCM_SIGNED);
	}

	@Override
	public Encoding[] getSourceEncodings() {
		if (!CodecUtility.isHqvqReady()) {
			Encoding[] encodings = new Encoding[0];
			return encodings;
		}
		Encoding[] encodings = {AudioFormatEncoding.HQVQ};
		return encodings;
	}

	@Override
	public Encoding[] getTargetEncodings() {
		Encoding[] encodings = {AudioFormat.Encoding.PCM_SIGNED};
		return encodings;
	}

	@Override
	public Encoding[] getTargetEncodings(AudioFormat sourceFormat) {
		Encoding[] encodings = new Encoding[0];
		// Unlike getSourceEncodings, this does not check codec readiness; an HQVQ source is
		// offered PCM_SIGNED even when the codec is not ready.
		if (sourceFormat.getEncoding().equals(AudioFormatEncoding.HQVQ)) {
			encodings = getTargetEncodings();
		}
		return encodings;

	}

	@Override
	public AudioFormat[] getTargetFormats(Encoding targetEncoding, AudioFormat sourceFormat) {
		// Only an AudioFormatEncoding equal to HQVQ qualifies, paired with a PCM_SIGNED target.
		if (sourceFormat.getEncoding() instanceof AudioFormatEncoding
		 && sourceFormat.getEncoding().equals(AudioFormatEncoding.HQVQ)
		 && targetEncoding.equals(Encoding.PCM_SIGNED)) {
			// One fixed target format is offered whatever the source's rate or channel count.
			AudioFormat[] formats = { PcmAudioFormats.NB_MONO };
			return formats;
		}
		
		AudioFormat[] formats = new AudioFormat[0];
		return formats;
	}

	@Override
	public AudioInputStream getAudioInputStream(Encoding targetEncoding, AudioInputStream sourceStream) {
		if (!isConversionSupported(targetEncoding, sourceStream.getFormat())) {
    		throw new IllegalArgumentException("Conversion not supported");
    	}
    	AudioFormat[] formats = getTargetFormats(targetEncoding, sourceStream.getFormat());
    	if (formats == null || formats.length <= 0) {
    		throw new IllegalArgumentException("Target format not found");
    	}
    	
    	AudioFormat sourceFormat = sourceStream.getFormat();
    	// Only the first (and only) offered format is used as the decoding target.
    	AudioFormat targetFormat = formats[0];
    	// When the source already has the target format, the stream is returned unwrapped and no
    	// decoder is involved.
    	if (sourceFormat.equals(targetFormat)) {
    		return sourceStream;
    	}
    	
    	// Readiness is checked again here because it may have changed since the support query.
    	if (!CodecUtility.isHqvqReady() || !sourceFormat.getEncoding().equals(AudioFormatEncoding.HQVQ)) {
    		throw new IllegalArgumentException("Unable to convert " + sourceFormat.toString() + " to " + targetFormat.toString());    		
    	}
    	
    	if (!targetFormat.getEncoding().equals(Encoding.PCM_SIGNED)) {
    		throw new IllegalArgumentException("Unable to convert " + sourceFormat.toString() + " to " + targetFormat.toString());     		
    	}
    	
    	// The decoded length is not known in advance, so the length is left unspecified.
    	return new HQVQ2PCMAudioInputStream(sourceStream, targetFormat, AudioSystem.NOT_SPECIFIED);
	}

	@Override
	public AudioInputStream getAudioInputStream(AudioFormat targetFormat, AudioInputStream sourceStream) {
		if (!isConversionSupported(targetFormat, sourceStream.getFormat())) {
    		throw new IllegalArgumentException("Conversion not supported");
    	}
    	// The lookup only confirms that some target exists for the requested encoding. The
    	// decoding stream below receives the caller's targetFormat as given, not NB_MONO.
    	AudioFormat[] formats = getTargetFormats(targetFormat.getEncoding(), sourceStream.getFormat());
    	if (formats == null || formats.length <= 0) {
    		throw new IllegalArgumentException("Target format not found");
    	}
    	
    	AudioFormat sourceFormat = sourceStream.getFormat();    	
    	if (sourceFormat.equals(targetFormat)) {
    		return sourceStream;
    	}
    	
    	if (!CodecUtility.isHqvqReady() || !sourceFormat.getEncoding().equals(AudioFormatEncoding.HQVQ)) {
    		throw new IllegalArgumentException("Unable to convert " + sourceFormat.toString() + " to " + targetFormat.toString());    		
    	}
    	
    	if (!targetFormat.getEncoding().equals(Encoding.PCM_SIGNED)) {
    		throw new IllegalArgumentException("Unable to convert " + sourceFormat.toString() + " to " + targetFormat.toString());     		
    	}
    	
    	return new HQVQ2PCMAudioInputStream(sourceStream, targetFormat, AudioSystem.NOT_SPECIFIED);
	}

}
