/*
 * Writes raw PCM by copying the stream's bytes unchanged, after checking that the requested type
 * is PCM and that the stream's format matches NB_MONO. Both public write methods repeat these
 * checks and then share one private copy loop. The File variant wraps the target in a
 * PcmFileOutputStream first. getAudioFileTypes reports PCM only for streams that match NB_MONO.
 */
package com.dorlatro.sampled.spi;

import com.dorlatro.file.pcm.PcmFileOutputStream;
import com.dorlatro.medpro.PcmAudioFormats;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFileFormat.Type;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.spi.AudioFileWriter;

public class PcmAudioFileWriter extends AudioFileWriter {
	private final static AudioFileFormat.Type[] FILE_FORMAT_TYPES = { FileFormatType.PCM };
	private final static AudioFileFormat.Type[] ZERO_FILE_FORMAT_TYPES = new AudioFileFormat.Type[0];
	
	/**
	 * Copies in 1024-byte chunks and stops at the first read that returns 0 or -1; it returns the
	 * total number of bytes written.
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
		// This closes the destination even when the caller supplied it, so the caller cannot write
		// to it afterwards.
		os.close();
		return totalWritten;
	}
	
	/**
	 * The reader uses the same fixed format, so files written here read back with matching
	 * parameters.
	 */
	private AudioFormat getAudioFormat() {
		return PcmAudioFormats.NB_MONO;
	}

	@Override
	public Type[] getAudioFileTypes() {
		return FILE_FORMAT_TYPES;
	}

	@Override
	public Type[] getAudioFileTypes(AudioInputStream ais) {
		AudioFormat af = ais.getFormat();
		// AudioFormat.matches compares encoding, rate, sample size, channels and frame layout, so
		// any difference reports no supported type.
		if (!af.matches(getAudioFormat())) {
			return ZERO_FILE_FORMAT_TYPES;
		}
		return FILE_FORMAT_TYPES;
	}

	@Override
	public int write(AudioInputStream ais, Type fileType, OutputStream os) throws IOException {
		if (!fileType.equals(FileFormatType.PCM)) {
			throw new IllegalArgumentException("File type is not .pcm");
		}
		
		AudioFormat af = ais.getFormat();
		if (!af.matches(getAudioFormat())) {
			throw new IllegalArgumentException("Input stream is not in PCM stereo format");			
		}
		
		return write(ais, os);
	}

	@Override
	public int write(AudioInputStream ais, Type fileType, File file) throws IOException {
		if (!fileType.equals(FileFormatType.PCM)) {
			throw new IllegalArgumentException("File type is not .pcm");
		}
		
		AudioFormat af = ais.getFormat();
		if (!af.matches(getAudioFormat())) {
			throw new IllegalArgumentException("Input stream is not in PCM stereo format");			
		}
		
		// The PCM output stream is closed by the shared copy loop once all the data has been
		// copied.
		PcmFileOutputStream pos = new PcmFileOutputStream(file);
		return write(ais, pos);
	}

}
