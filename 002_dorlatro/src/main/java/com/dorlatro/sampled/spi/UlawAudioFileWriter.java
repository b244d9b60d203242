/*
 * Writes µ-law audio as .ulaw output. A stream is accepted only when its format matches the µ-law
 * format and the file type is ULAW, and its bytes are copied unchanged.
 */
package com.dorlatro.sampled.spi;

import com.dorlatro.file.ulaw.UlawFileOutputStream;
import com.dorlatro.medpro.AudioFormats;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.spi.AudioFileWriter;

public class UlawAudioFileWriter extends AudioFileWriter {

	private static AudioFileFormat.Type[] FILE_FORMAT_TYPES = {
		FileFormatType.ULAW
	};
	
	private static AudioFileFormat.Type[]  ZERO_FILE_FORMAT_TYPES = new AudioFileFormat.Type[0];
	
	/**
	 * Copies in 1024-byte chunks until a read returns 0 or less, then flushes and closes os,
	 * including a stream passed in by the caller. The result counts only the bytes actually read.
	 */
	private int write(AudioInputStream ais, OutputStream os) throws IOException {
		byte[] data = new byte[1024];
		int totalWritten = 0;
		int read =0;
		while((read=ais.read(data, 0, data.length)) > 0) {
			os.write(data, 0, read);
			totalWritten += read;
		}
		os.flush();
		os.close();
		return(totalWritten);
	}
	
	@Override
	public AudioFileFormat.Type[] getAudioFileTypes() {
		return(FILE_FORMAT_TYPES);
	}

	@Override
	public AudioFileFormat.Type[] getAudioFileTypes(AudioInputStream ais) {
		AudioFormat af = ais.getFormat();
		// A stream in any other format gets an empty type list.
		if(!af.matches(AudioFormats.ULAW_FORMAT)) {
			return(ZERO_FILE_FORMAT_TYPES);
		}
		
		return(FILE_FORMAT_TYPES);
	}

	@Override
	public int write(AudioInputStream ais, AudioFileFormat.Type fileType,
			OutputStream os) throws IOException {
		if(!fileType.equals(FileFormatType.ULAW)) {
			throw(new IllegalArgumentException("File type is not .ulaw"));
		}
		AudioFormat af = ais.getFormat();
		if(!af.matches(AudioFormats.ULAW_FORMAT)) {
			throw(new IllegalArgumentException("Input stream is not in G.711 mu-law format"));
		}
		return(write(ais, os));
	}

	@Override
	public int write(AudioInputStream ais, AudioFileFormat.Type fileType,
			File file) throws IOException {
		if(!fileType.equals(FileFormatType.ULAW)) {
			throw(new IllegalArgumentException("File type is not .ulaw"));
		}
		AudioFormat af = ais.getFormat();
		if(!af.matches(AudioFormats.ULAW_FORMAT)) {
			throw(new IllegalArgumentException("Input stream is not in G.711 mu-law format"));
		}
		// For a file target, the bytes go through a UlawFileOutputStream opened on that file.
		UlawFileOutputStream uos  = new UlawFileOutputStream(file);
		return(write(ais, uos));
	}

}
