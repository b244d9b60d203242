package com.dorlatro.sampled.spi;

import com.dorlatro.file.ulaw.UlawFileInputStream;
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

public class UlawAudioFileReader extends AudioFileReader {

	@Override
	public AudioFileFormat getAudioFileFormat(InputStream stream)
			throws UnsupportedAudioFileException, IOException {
		// Streams are rejected because the type is known only from the file extension, and a bare
		// stream has no name.
		throw(new UnsupportedAudioFileException("Operation not supported"));
		/* Limitation of the API
		 * AudioSystem calls this method instead of the method with an URL
		 * argument. Since we can get the extension, we want to determine our
		 * type based on it. Not specifying supported extensions here will allow
		 * for another implementation to define a type of the same structure, 
		 * but handled differently. It is up to the user to register it with the system.
		 */
	}

	@Override
	public AudioFileFormat getAudioFileFormat(URL url)
			throws UnsupportedAudioFileException, IOException {
		String fileName = url.getFile();
		// The extension is the text after the last dot. A name with no dot is compared as a whole.
		String fileExt = fileName.substring(fileName.lastIndexOf('.') + 1);
		if(fileExt.compareToIgnoreCase(FileFormatType.ULAW.getExtension()) != 0) {
			throw(new UnsupportedAudioFileException("Incorrect file extension"));
		}
		return(new AudioFileFormat(FileFormatType.ULAW, AudioFormats.ULAW_FORMAT, AudioSystem.NOT_SPECIFIED));
	}

	@Override
	public AudioFileFormat getAudioFileFormat(File file)
			throws UnsupportedAudioFileException, IOException {
		String fileName = file.getAbsolutePath();
		String fileExt = fileName.substring(fileName.lastIndexOf('.') + 1);
		if(fileExt.compareToIgnoreCase(FileFormatType.ULAW.getExtension()) != 0) {
			throw(new UnsupportedAudioFileException("Incorrect file extension"));
		}
		// The frame length is computed from the file size in bytes divided by the mu-law frame
		// size.
		return(new AudioFileFormat(FileFormatType.ULAW, AudioFormats.ULAW_FORMAT, (int)(file.length() / AudioFormats.ULAW_FORMAT.getFrameSize())));
	}

	@Override
	public AudioInputStream getAudioInputStream(InputStream stream)
			throws UnsupportedAudioFileException, IOException {
		throw(new UnsupportedAudioFileException("Operation not supported"));
		/* Limitation of the API
		 * AudioSystem calls this method instead of the method with an URL
		 * argument. Since we can get the extension, we want to determine our
		 * type based on it. Not specifying supported extensions here will allow
		 * for another implementation to define a type of the same structure, 
		 * but handled differently. It is up to the user to register it with the system.
		 */
	}

	@Override
	public AudioInputStream getAudioInputStream(URL url)
			throws UnsupportedAudioFileException, IOException {
		AudioFileFormat aff = this.getAudioFileFormat(url);
		InputStream is = url.openStream();
		UlawFileInputStream uis = new UlawFileInputStream(is);
		// Length is not reported by URL, so length is -1
		return(new AudioInputStream(uis, aff.getFormat(), AudioSystem.NOT_SPECIFIED));
	}

	@Override
	public AudioInputStream getAudioInputStream(File file)
			throws UnsupportedAudioFileException, IOException {
		AudioFileFormat aff = this.getAudioFileFormat(file);
		UlawFileInputStream uis = new UlawFileInputStream(file);
		return(new AudioInputStream(uis, aff.getFormat(), file.length()));
	}

}
