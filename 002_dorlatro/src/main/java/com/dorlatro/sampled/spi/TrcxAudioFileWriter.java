/*
 * Writes an audio input stream as a TRCX file. It describes the stream's format in an
 * AudioMediaFormat and passes frame-sized chunks to a TrcxAudioFileOutputStream. Both public write
 * methods reject any file type other than TRCX before the private write does the copying. The
 * format check always passes, so every input format is accepted.
 */
package com.dorlatro.sampled.spi;

import com.dorlatro.file.trcx.TrcxFileHeader;
import com.dorlatro.media.AudioCodecType;
import com.dorlatro.media.AudioMediaFormat;
import com.dorlatro.medpro.AudioFormats;
import com.dorlatro.medpro.PcmAudioFormats;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Date;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.spi.AudioFileWriter;

public class TrcxAudioFileWriter extends AudioFileWriter {
	
	/**
	 * The only file type this writer reports.
	 */
	private static AudioFileFormat.Type[] FILE_FORMAT_TYPES = {
		FileFormatType.TRCX
	};
	
	private static AudioFileFormat.Type[]  ZERO_FILE_FORMAT_TYPES = new AudioFileFormat.Type[0];
	
	private boolean isSupportedAudioFormat(AudioFormat af) {
		return(true);
	}
	
	
	private int write(AudioInputStream ais, OutputStream os) throws IOException {
		
		AudioFormat af = ais.getFormat();
		
		AudioMediaFormat trcxAudioFormat = new AudioMediaFormat();
		
		// Known formats map to a codec, and the two PCM matches share a codec type, as do the two
		// AMBE_34 matches. Sample rate, sizes, channel count and byte order are copied from af in
		// every case.
		if(af.matches(PcmAudioFormats.NB_MONO)) {
			trcxAudioFormat.codecType = AudioCodecType.PCM;
		} else if(af.matches(PcmAudioFormats.NB_STEREO)) {
			trcxAudioFormat.codecType = AudioCodecType.PCM;
		} else if(af.matches(AudioFormats.ALAW_FORMAT)) {
			trcxAudioFormat.codecType = AudioCodecType.G711A;
		} else if(af.matches(AudioFormats.ULAW_FORMAT)) {
			trcxAudioFormat.codecType = AudioCodecType.G711U;
		} else if(af.matches(AudioFormats.AMBE_34_FORMAT)) {
			trcxAudioFormat.codecType = AudioCodecType.AMBE_34;
		} else if(af.matches(AudioFormats.AMBE_34_DUPLEX_FORMAT)) {
			trcxAudioFormat.codecType = AudioCodecType.AMBE_34;
		} else {
			// Unsupported or unknown, use custom property
			trcxAudioFormat.codecType = AudioCodecType.UNKNOWN;
			// Any other encoding is recorded by name as a UTF-8 property line, so the format
			// description still names it.
			String customProperties = "audio.format.encoding=" + af.getEncoding().toString() + "\n";
			trcxAudioFormat.customProperties = customProperties.getBytes(Charset.forName("UTF-8"));
		}
		
		trcxAudioFormat.sampleRate = af.getSampleRate();
		trcxAudioFormat.bitsPerSample = af.getSampleSizeInBits();
		trcxAudioFormat.noOfChannels = af.getChannels();
		trcxAudioFormat.bytesPerFrame = af.getFrameSize();
		trcxAudioFormat.frameRate = af.getFrameRate();
		trcxAudioFormat.isBigEndian = af.isBigEndian();
		
		// The file header's start time is the current time in milliseconds since the epoch.
		long startTime = new Date().getTime();
		
		TrcxFileHeader trcxFileHeader = new TrcxFileHeader(startTime);
		
		@SuppressWarnings("resource")
		TrcxAudioFileOutputStream tos = new TrcxAudioFileOutputStream(os, trcxFileHeader, trcxAudioFormat);
		
		// One frame is read per pass, and a short read is padded with zeros to a full frame. The
		// returned count is therefore a whole number of frames; for example, 3 bytes read with a
		// 4-byte frame writes and counts 4.
		byte[] data = new byte[trcxAudioFormat.bytesPerFrame];
		
		int totalWritten = 0;
		
		int read =0;
		
		try {
			// A read of 0 bytes ends the data as the end of input does (the JDK's A-law encoder
			// returns 0 for a read shorter than its source frame).
			while((read=ais.read(data, 0, data.length)) > 0) {
				
				/* Fill frame out with silence if we have short read,
				 * this is expected at then end of input.
				 */
				if(read < data.length) {
					Arrays.fill( data, read, data.length, (byte)0 ); 
				}
				
				tos.write(data, 0, data.length);
				
				totalWritten += data.length;
				
			}
		} finally {
			// Flush and close run even when reading or writing throws, and a failed flush still
			// lets close run.
			try {
				tos.flush();
			} catch (IOException e) {
				// Flush failure is ignored so the stream still gets closed
			}
			tos.close();
		}
		
		return(totalWritten);
	}
	
	@Override
	public AudioFileFormat.Type[] getAudioFileTypes() {
		return(FILE_FORMAT_TYPES);
	}

	@Override
	public AudioFileFormat.Type[] getAudioFileTypes(AudioInputStream stream) {
		
		AudioFormat af = stream.getFormat();
		
		if(!isSupportedAudioFormat(af)) {
			return(ZERO_FILE_FORMAT_TYPES);
		}
		
		return(FILE_FORMAT_TYPES);
	}

	@Override
	public int write(AudioInputStream stream, AudioFileFormat.Type fileType,
			OutputStream out) throws IOException {
		
		if(!fileType.equals(FileFormatType.TRCX)) {
			throw(new IllegalArgumentException("File type is not TRC"));
		}
		
		AudioFormat af = stream.getFormat();
		
		if(!isSupportedAudioFormat(af)) {
			throw(new IllegalArgumentException("Input stream is not in supported format"));
		}
		
		return(write(stream, out));
	}

	@Override
	public int write(AudioInputStream stream, AudioFileFormat.Type fileType,
			File out) throws IOException {
		if(!fileType.equals(FileFormatType.TRCX)) {
			throw(new IllegalArgumentException("File type is not TRC"));
		}
		
		AudioFormat af = stream.getFormat();
		
		if(!isSupportedAudioFormat(af)) {
			throw(new IllegalArgumentException("Input stream is not in supported format"));
		}
		
		// The file stream is handed to write(), whose finally block closes the TRCX stream built
		// on it.
		FileOutputStream fos = new FileOutputStream(out);
		
		return(write(stream, fos));
	}

}
