/*
 * Java Sound service provider offering a single conversion, AMBE_34 to signed PCM, by wrapping the
 * source in an AMBE2PCMAudioInputStream. Encoding queries report AMBE_34 and PCM_SIGNED only while
 * CodecUtility.isAmbeReady() is true; otherwise they return empty arrays. Target formats follow
 * the channel count: one channel maps to PcmAudioFormats.NB_MONO, two to NB_STEREO, and any other
 * count to none. Both getAudioInputStream methods first pass the base class's
 * isConversionSupported, which consults these queries, before building the stream.
 */
package com.dorlatro.sampled.spi;

import com.dorlatro.codec.CodecUtility;
import com.dorlatro.medpro.AudioFormatEncoding;
import com.dorlatro.medpro.PcmAudioFormats;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.spi.FormatConversionProvider;

public class AMBEFormatConversionProvider
	extends FormatConversionProvider
{

	@Override
	public boolean isSourceEncodingSupported(AudioFormat.Encoding sourceEncoding)
	{
		return CodecUtility.isAmbeReady() && sourceEncoding.equals(AudioFormatEncoding.AMBE_34);
	}

	@Override
	public boolean isTargetEncodingSupported(AudioFormat.Encoding targetEncoding)
	{
		return CodecUtility.isAmbeReady() && targetEncoding.equals(AudioFormat.Encoding.PCM_SIGNED);
	}

	@Override
	public AudioFormat.Encoding[] getSourceEncodings()
	{
		if (! CodecUtility.isAmbeReady())
		{
			AudioFormat.Encoding[] encodings = new AudioFormat.Encoding[0];
			return encodings;
		}
		AudioFormat.Encoding[] encodings = {AudioFormatEncoding.AMBE_34};
		return encodings;
	}

	@Override
	public AudioFormat.Encoding[] getTargetEncodings()
	{
		if (! CodecUtility.isAmbeReady())
		{
			AudioFormat.Encoding[] encodings = new AudioFormat.Encoding[0];
			return encodings;
		}
		AudioFormat.Encoding[] encodings = {AudioFormat.Encoding.PCM_SIGNED};
		return encodings;
	}

	/**
	 * Delegating to getTargetEncodings keeps the readiness check, so an AMBE_34 source gets no
	 * targets while the codec is not ready.
	 */
	@Override
	public AudioFormat.Encoding[] getTargetEncodings(AudioFormat sourceFormat)
	{
		AudioFormat.Encoding[] encodings = new AudioFormat.Encoding[0];
		if (sourceFormat.getEncoding().equals(AudioFormatEncoding.AMBE_34))
		{
			encodings = getTargetEncodings();
		}
		return encodings;
	}

	@Override
	public AudioFormat[] getTargetFormats(AudioFormat.Encoding targetEncoding, AudioFormat sourceFormat)
	{
		// The encoding must be an AudioFormatEncoding instance equal to AMBE_34; unlike the
		// encoding queries, this method does not consult isAmbeReady.
		if ((sourceFormat.getEncoding() instanceof AudioFormatEncoding) && sourceFormat.getEncoding().equals(AudioFormatEncoding.AMBE_34) && targetEncoding.equals(AudioFormat.Encoding.PCM_SIGNED))
		{
			if (sourceFormat.getChannels() == 1)
			{
				AudioFormat[] formats = {PcmAudioFormats.NB_MONO};
				return formats;
			}
			else if (sourceFormat.getChannels() == 2)
			{
				AudioFormat[] formats = {PcmAudioFormats.NB_STEREO};
				return formats;
			}
		}
		AudioFormat[] formats = new AudioFormat[0];
		return formats;
	}

	/**
	 * The target is the first format from getTargetFormats. For example, a 3-channel AMBE_34
	 * source passes the encoding check but yields no formats, so it ends in "Target format not
	 * found".
	 */
	@Override
	public AudioInputStream getAudioInputStream(AudioFormat.Encoding targetEncoding, AudioInputStream sourceStream)
	{
		if (! isConversionSupported(targetEncoding, sourceStream.getFormat()))
		{
			throw new IllegalArgumentException("Conversion not supported");
		}
		AudioFormat[] formats = this.getTargetFormats(targetEncoding, sourceStream.getFormat());
		if ((formats != null) && (formats.length > 0))
		{
			AudioFormat sourceFormat = sourceStream.getFormat();
			AudioFormat targetFormat = formats[0];
			if (sourceFormat.equals(targetFormat))
			{
				// no conversion required
				return sourceStream;
			}
			if (CodecUtility.isAmbeReady() && sourceFormat.getEncoding().equals(AudioFormatEncoding.AMBE_34))
			{
				if (! targetFormat.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED))
				{
					throw new IllegalArgumentException("Unable to convert " + sourceFormat.toString() + " to " + targetFormat.toString());
				}
				// The frame length is passed as NOT_SPECIFIED, so the resulting stream reports no
				// length.
				return new AMBE2PCMAudioInputStream(sourceStream,sourceFormat,targetFormat,AudioSystem.NOT_SPECIFIED);
			}
			throw new IllegalArgumentException("Unable to convert " + sourceFormat.toString() + " to " + targetFormat.toString());
		}
		throw new IllegalArgumentException("Target format not found");
	}

	/**
	 * Unlike the encoding variant, the caller's own targetFormat is handed to the new stream;
	 * getTargetFormats only confirms that some target exists for its encoding.
	 */
	@Override
	public AudioInputStream getAudioInputStream(AudioFormat targetFormat, AudioInputStream sourceStream)
	{
		// The base class check accepts targetFormat only if it matches one of the getTargetFormats
		// results for its encoding, so a stereo source needs a format matching NB_STEREO.
		if (! isConversionSupported(targetFormat, sourceStream.getFormat()))
		{
			throw new IllegalArgumentException("Conversion not supported");
		}
		AudioFormat[] formats = this.getTargetFormats(targetFormat.getEncoding(), sourceStream.getFormat());
		if ((formats != null) && (formats.length > 0))
		{
			AudioFormat sourceFormat = sourceStream.getFormat();
			if (sourceFormat.equals(targetFormat))
			{
				// no conversion required
				return sourceStream;
			}
			if (CodecUtility.isAmbeReady() && sourceFormat.getEncoding().equals(AudioFormatEncoding.AMBE_34))
			{
				if (! targetFormat.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED))
				{
					throw new IllegalArgumentException("Unable to convert " + sourceFormat.toString() + " to " + targetFormat.toString());
				}
				return new AMBE2PCMAudioInputStream(sourceStream,sourceFormat,targetFormat,AudioSystem.NOT_SPECIFIED);
			}
			throw new IllegalArgumentException("Unable to convert " + sourceFormat.toString() + " to " + targetFormat.toString());
		}
		throw new IllegalArgumentException("Target format not found");
	}

}
