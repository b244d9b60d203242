/*
 * Reads a-law audio through Java Sound by recognising files only from the text after the last dot
 * in their name, never from their content. The URL and File format queries compare that text with
 * the ALAW type's extension and return the fixed a-law format. The stream-opening methods call
 * those queries first, so a name that does not match throws before any stream is opened.
 */
package com.dorlatro.sampled.spi;

import com.dorlatro.file.alaw.AlawFileInputStream;
import com.dorlatro.medpro.AudioFormats;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.sound.sampled.spi.AudioFileReader;

public class AlawAudioFileReader extends AudioFileReader {
	
	@Override
	public AudioFileFormat getAudioFileFormat(InputStream stream) throws UnsupportedAudioFileException, IOException {
		// A bare stream carries no name, so the extension test cannot be applied and the stream is
		// refused.
		throw new UnsupportedAudioFileException("Operation not supported");
	}

	@Override
	public AudioFileFormat getAudioFileFormat(URL url) throws UnsupportedAudioFileException, IOException {
		String fileName = url.getFile();
		// With no dot, lastIndexOf gives -1 and the whole name is compared; "call.ALAW" yields
		// "ALAW", which matches "alaw" because the comparison ignores case.
		String fileExt = fileName.substring(fileName.lastIndexOf('.') + 1);
		if (fileExt.compareToIgnoreCase(FileFormatType.ALAW.getExtension()) == 0) {
			return new AudioFileFormat(FileFormatType.ALAW, 
									   AudioFormats.ALAW_FORMAT, 
									   AudioSystem.NOT_SPECIFIED);
		}
		throw new UnsupportedAudioFileException("Incorrect file extension");
	}

	@Override
	public AudioFileFormat getAudioFileFormat(File file) throws UnsupportedAudioFileException, IOException {
		String fileName = file.getAbsolutePath();
		String fileExt = fileName.substring(fileName.lastIndexOf('.') + 1);
		if (fileExt.compareToIgnoreCase(FileFormatType.ALAW.getExtension()) == 0) {
			// Frame count is file length divided by the a-law frame size, truncated to int; with
			// frame size f, n bytes give n / f frames and any remainder is dropped.
			return new AudioFileFormat(FileFormatType.ALAW, 
									   AudioFormats.ALAW_FORMAT, 
									   (int)(file.length() / AudioFormats.ALAW_FORMAT.getFrameSize()));
		}
		throw new UnsupportedAudioFileException("Incorrect file extension");
	}

	@Override
	public AudioInputStream getAudioInputStream(InputStream stream) throws UnsupportedAudioFileException, IOException {
    	throw new UnsupportedAudioFileException("Operation not supported");
	}

	@Override
	public AudioInputStream getAudioInputStream(URL url) throws UnsupportedAudioFileException, IOException {
		// Validates the extension before the URL is opened, so a wrong name never leaves a
		// connection open.
		AudioFileFormat aff = getAudioFileFormat(url);
		InputStream is = url.openStream();
		AlawFileInputStream ais = new AlawFileInputStream(is);
		return new AudioInputStream(ais,
									aff.getFormat(),
									AudioSystem.NOT_SPECIFIED);		
	}

	@Override
	public AudioInputStream getAudioInputStream(File file) throws UnsupportedAudioFileException, IOException {
		AudioFileFormat aff = getAudioFileFormat(file);
		// Frame length is recomputed here as a long, without the int cast used in the format
		// query.
		AlawFileInputStream ais = new AlawFileInputStream(file);
		return new AudioInputStream(ais,
									aff.getFormat(),
									file.length() / AudioFormats.ALAW_FORMAT.getFrameSize());		
	}

}
