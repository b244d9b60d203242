/*
 * Reads raw PCM files through Java Sound, recognising them only by the text after the last dot in
 * their name and always assuming the fixed format PcmAudioFormats.NB_MONO. The URL and File format
 * queries check the extension. The stream-opening methods call those queries first and then wrap
 * the data in a PcmFileInputStream. A bare InputStream has no name to check and is refused.
 */
package com.dorlatro.sampled.spi;

import com.dorlatro.file.pcm.PcmFileInputStream;
import com.dorlatro.medpro.PcmAudioFormats;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.sound.sampled.spi.AudioFileReader;

public class PcmAudioFileReader extends AudioFileReader {
	
	/**
	 * This is the single place that fixes the assumed format. Both frame-length calculations
	 * divide by its frame size, so changing it changes every reported length.
	 */
	private AudioFormat getAudioFormat() {
		return PcmAudioFormats.NB_MONO;
	}
	
	@Override
	public AudioFileFormat getAudioFileFormat(InputStream stream) throws UnsupportedAudioFileException, IOException {
		throw new UnsupportedAudioFileException("Operation not supported");
	}

	@Override
	public AudioFileFormat getAudioFileFormat(URL url) throws UnsupportedAudioFileException, IOException {
		String fileName = url.getFile();
		// URL.getFile keeps any query string, so "x.pcm?a=1" yields "pcm?a=1" and is rejected. For
		// "/dir.pcm/file" the text after the last dot is "pcm/file", which also fails.
		String fileExt = fileName.substring(fileName.lastIndexOf('.') + 1);
		if (fileExt.compareToIgnoreCase(FileFormatType.PCM.getExtension()) == 0) {
			return new AudioFileFormat(FileFormatType.PCM, 
									   getAudioFormat(), 
									   AudioSystem.NOT_SPECIFIED);
		}
		throw new UnsupportedAudioFileException("Incorrect file extension");
	}

	@Override
	public AudioFileFormat getAudioFileFormat(File file) throws UnsupportedAudioFileException, IOException {
		String fileName = file.getAbsolutePath();
		String fileExt = fileName.substring(fileName.lastIndexOf('.') + 1);
		if (fileExt.compareToIgnoreCase(FileFormatType.PCM.getExtension()) == 0) {
			return new AudioFileFormat(FileFormatType.PCM, 
									   getAudioFormat(), 
									   (int)(file.length() / getAudioFormat().getFrameSize()));
		}
		throw new UnsupportedAudioFileException("Incorrect file extension");
	}

	@Override
	public AudioInputStream getAudioInputStream(InputStream stream) throws UnsupportedAudioFileException, IOException {
    	throw new UnsupportedAudioFileException("Operation not supported");
	}

	@Override
	public AudioInputStream getAudioInputStream(URL url) throws UnsupportedAudioFileException, IOException {
		// Checks the extension before the URL is opened; a URL source reports an unspecified
		// length because its size is not queried.
		AudioFileFormat aff = getAudioFileFormat(url);
		InputStream is = url.openStream();
		PcmFileInputStream pis = new PcmFileInputStream(is);
		return new AudioInputStream(pis,
									aff.getFormat(),
									AudioSystem.NOT_SPECIFIED);
	}

	@Override
	public AudioInputStream getAudioInputStream(File file) throws UnsupportedAudioFileException, IOException {
		AudioFileFormat aff = getAudioFileFormat(file);
		// The frame length here stays a long instead of being cast to int.
		PcmFileInputStream pis = new PcmFileInputStream(file);
		return new AudioInputStream(pis,
									aff.getFormat(),
									file.length() / getAudioFormat().getFrameSize());
	}

}
