/*
 * Writes a-law audio by copying the stream's bytes unchanged, once the requested type is ALAW and
 * the stream's format matches the a-law format. Both public write methods repeat these two checks
 * and then share one private copy loop. The File variant first wraps the target in an a-law file
 * output stream. The type arrays returned by the queries are shared static instances.
 */
package com.dorlatro.sampled.spi;

import com.dorlatro.file.alaw.AlawFileOutputStream;
import com.dorlatro.medpro.AudioFormats;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFileFormat.Type;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.spi.AudioFileWriter;

public class AlawAudioFileWriter extends AudioFileWriter {
	private final static AudioFileFormat.Type[] FILE_FORMAT_TYPES = { FileFormatType.ALAW };
	private final static AudioFileFormat.Type[] ZERO_FILE_FORMAT_TYPES = new AudioFileFormat.Type[0];
	
	/**
	 * Copies in 1024-byte chunks and stops at the first read that returns 0 or -1; it returns the
	 * total number of bytes copied.
	 */
	private int write(AudioInputStream ais, OutputStream os) throws IOException {
		byte[] data = new byte[1024];
		int totalWritten = 0;
		int read = 0;
		while ((read = ais.read(data, 0, data.length)) > 0) {
			os.write(data, 0, read);
			totalWritten += read;
		}
		os.flush();
		// This also closes an OutputStream the caller passed in, so the caller cannot write to it
		// afterwards.
		os.close();
		return totalWritten;
	}
	
	@Override
	public Type[] getAudioFileTypes() {
		return FILE_FORMAT_TYPES;
	}

	@Override
	public Type[] getAudioFileTypes(AudioInputStream ais) {
		AudioFormat af = ais.getFormat();
		if (!af.matches(AudioFormats.ALAW_FORMAT)) {
			// An empty array tells Java Sound that this writer cannot store this stream.
			return ZERO_FILE_FORMAT_TYPES;
		}
		return FILE_FORMAT_TYPES;
	}

	@Override
	public int write(AudioInputStream ais, Type fileType, OutputStream os) throws IOException {
		if (!fileType.equals(FileFormatType.ALAW)) {
			throw new IllegalArgumentException("File type is not .alaw");
		}
		
		AudioFormat af = ais.getFormat();
		if (!af.matches(AudioFormats.ALAW_FORMAT)) {
			throw new IllegalArgumentException("Input stream is not in G.711 a-law format");			
		}
		
		return write(ais, os);
	}

	@Override
	public int write(AudioInputStream ais, Type fileType, File file) throws IOException {
		if (!fileType.equals(FileFormatType.ALAW)) {
			throw new IllegalArgumentException("File type is not .alaw");
		}
		
		AudioFormat af = ais.getFormat();
		if (!af.matches(AudioFormats.ALAW_FORMAT)) {
			throw new IllegalArgumentException("Input stream is not in G.711 a-law format");			
		}
		
		// The a-law output stream owns the file and is closed by the shared copy loop.
		AlawFileOutputStream aos = new AlawFileOutputStream(file);
		return write(ais, aos);
	}

}
