package com.dorlatro.sampled.spi;

import com.dorlatro.file.trc.TrcFileConstants;
import com.dorlatro.file.trc.TrcFileHeader;
import com.dorlatro.file.trc.TrcFileStreamSummary;
import com.dorlatro.medpro.AudioFormatEncoding;
import com.dorlatro.medpro.AudioFormats;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.spi.AudioFileWriter;

import org.xiph.speex.spi.SpeexEncoding;

/**
 * This is an implementation of the AudioFileWriter abstract class used to
 * create streams of audio formats with a Total Recall media file (*.trc) format
 */
public class	TrcAudioFileWriter
		extends AudioFileWriter{

	/** Audio file format types provided */
	private static AudioFileFormat.Type[]	FILE_FORMAT_TYPES = new AudioFileFormat.Type[]{
		FileFormatType.TRC
	};

	/** Zero length audio file format types */
	private static AudioFileFormat.Type[]	ZERO_FILE_FORMAT_TYPES  = new AudioFileFormat.Type[0];

	/**
	 * Gets header information using the specified audio encoding type.
	 * 
	 * @param	encoding	numeric code of the audio encoding written
	 *				to the file.
	 *
	 * @return	header information used to initialize a file header.
	 */
	private String[]	getHeaderInfo(short encoding){
		// The header is a fixed list of 28 positional strings. Only index 17 depends on the input
		// and carries the encoding code; the rest are fixed defaults.
		String[]	retVal = new String[28];

		retVal[0] = "-1";
		retVal[1] = "/tmp/unknown.trc";
		retVal[2] = "0";
		retVal[3] = "3";
		retVal[4] = "1970.01.01";
		retVal[5] = "00:00:00";
		retVal[6] = "1970.01.01";
		retVal[7] = "00:00:00";
		retVal[8] = "3600000";
                retVal[9] = "?";
		retVal[10] = "";
		retVal[11] = "0";
		retVal[12] = "0";
		retVal[13] = "0";
		retVal[14] = "0";
		retVal[15] = "0";
		retVal[16] = "1";
		retVal[17] = Short.toString(encoding);
		retVal[18] = "0";
                retVal[19] = "null";
		retVal[20] = "0";
                retVal[21] = "null";
                retVal[22] = "null";
                retVal[23] = "?";
                retVal[24] = "?";
                retVal[25] = "?";
                retVal[26] = "?";
		retVal[27] = "null";

		return retVal;
	}

	/**
	 * Returns true if the specified audio format is supported, false
	 * otherwise.
	 *
	 * @param	af	audio format
	 *
	 * @return	true if the specified audio format is supported, false
	 *		otherwise
	 */
	private boolean	isSupportedAudioFormat(AudioFormat af){
		if (af.matches(AudioFormats.ALAW_FORMAT)){
			return true;
		}
		else if (af.matches(AudioFormats.ULAW_FORMAT)){
			return true;
		}
		else if (af.matches(AudioFormats.HQVQ_FORMAT)){
			return true;
		}
		else if (af.matches(AudioFormats.TRCSPX_FORMAT)){
			return true;
		}
                else if (af.matches(AudioFormats.AMBE_34_FORMAT)){
                        return true;
                }
		return false;
	}

	/**
	 * Writes audio data to a Total Recall compliant media file.
	 */
	private int	write(AudioInputStream ais, OutputStream os) throws IOException{
		int			totalWritten = 0;

		AudioFormat	af = ais.getFormat();
		String	codec = null;
		short	encoding = TrcFileConstants.INVALID_ENCODING;
		int	frameSize = 0;
		int	frameRate = 0;

		// The encodings are compared by reference. A format that passes the matches() check but
		// has none of these encodings keeps frameSize 0, which gives a zero-length buffer.
		if (af.getEncoding() == AudioFormat.Encoding.ALAW){
			codec = "PCMA";
			encoding = TrcFileConstants.PCMA_ENCODING;
			frameSize = 160;
			frameRate = 20;
		}
		else if (af.getEncoding() == AudioFormat.Encoding.ULAW){
			codec = "PCMU";
			encoding = TrcFileConstants.PCMU_ENCODING;
			frameSize = 160;
			frameRate = 20;
		}
		else if (af.getEncoding() == AudioFormatEncoding.HQVQ){
			codec = "HQVQ";
			encoding = TrcFileConstants.HQVQ_ENCODING;
			frameSize = 300;
			frameRate = 300;
		}
                else if (af.getEncoding() == SpeexEncoding.SPEEX_Q8){
                        codec = "SPEEX";
                        encoding = TrcFileConstants.SPEEX_ENCODING;
                        frameSize = 76;
                        frameRate = 20;
                }
                else if (af.getEncoding() == AudioFormatEncoding.AMBE_34){
                        codec = "AMBE_VRP";
                        encoding = TrcFileConstants.AMBE_VRP_ENCODING;
                        frameSize = 24;
                        frameRate = 60;
                }

		// The summary holds exactly one stream, the input, and carries the frame rate and codec
		// name chosen above.
		TrcFileStreamSummary	streamSummary = new TrcFileStreamSummary(
			0, 0, frameRate, codec
		);
		List<TrcFileStreamSummary>	streamSummaryList = new ArrayList<TrcFileStreamSummary>(1);
		streamSummaryList.add(streamSummary);
		String[]	headerInfo = getHeaderInfo(encoding);
		TrcFileHeader	fileHeader = new TrcFileHeader(
			new Date().getTime(),
			streamSummaryList,
			headerInfo
		);

		TrcAudioFileOutputStream	tos = new TrcAudioFileOutputStream(os, fileHeader);

		byte[]		data = new byte[frameSize];
		int		read = 0;

		try{
			// Reads are repeated until a full frame is gathered; a short frame at the end of the
			// stream is padded with zeros so every record written is a full frameSize. For example,
			// 100 bytes read with A-law writes 100 data bytes plus 60 zeros.
			while ((read = ais.read(data, 0, data.length)) != -1){
				int	n;
				while (read < frameSize && (n = ais.read(data, read, frameSize - read)) > 0){
					read += n;
				}
				if (read < frameSize){
					Arrays.fill(data, read, data.length, (byte) 0);
				}
				tos.write(data, 0, frameSize);
				// The count is in padded frame bytes and leaves out the header, so it can exceed
				// the bytes taken from the input stream.
				totalWritten += frameSize;
			}
		}
		finally{
			// The stream is flushed before it is closed. A flush failure is ignored so that close
			// still runs, and close also closes the caller's stream.
			try{
				tos.flush();
			}
			catch (IOException e){}

			tos.close();
		}

		return totalWritten;
	}
	
	/**
	 * Obtains the file types that this writer can write.
	 *
	 * @return	Array of file types.  the inability to write any file types
	 *		will be signaled by an array of length zero
	 */
	public AudioFileFormat.Type[]	getAudioFileTypes(){
		return FILE_FORMAT_TYPES;
	}

	/**
	 * Obtains the file types that the system can write from the
	 * AudioInputStream specified.
	 *
	 * @param	stream	The AudioInputStream for which file writing
	 *			support is queried
	 *
	 * @return	The file types for which file writing support is queried
	 */
	public AudioFileFormat.Type[]	getAudioFileTypes(AudioInputStream stream){
		AudioFormat	af = stream.getFormat();
		// An unsupported format gets an empty array rather than null, as the AudioFileWriter
		// contract requires.
		if (!isSupportedAudioFormat(af)){
			return ZERO_FILE_FORMAT_TYPES;
		}

		return FILE_FORMAT_TYPES;
	}

	/**
	 * Writes a stream of bytes representing an audio file of the file type
	 * indicated to the output stream provided. Returns the number of bytes
	 * written to the output stream.
	 *
	 * @param	stream		The AudioInputStream containing audio data
	 *				that should be written to the output stream
	 * @param	fileType	The file type to write
	 * @param	out		The output stream to which the file data
	 *				should be written
	 */
	public int	write(
		AudioInputStream	stream,
		AudioFileFormat.Type	fileType,
		OutputStream		out
	) throws IOException{
		// The file type and the format are checked before anything is written, so a rejected
		// stream leaves the output untouched.
		if (!fileType.equals(FileFormatType.TRC)){
			throw new IllegalArgumentException("File type is not TRC");
		}

		AudioFormat	af = stream.getFormat();
		if (!isSupportedAudioFormat(af)){
			throw new IllegalArgumentException(
				"Input stream is not in supported format"
			);
		}

		return write(stream, out);
	}

	/**
	 * Writes a stream of bytes representing an audio file of the file type
	 * indicated to a file. Returns the number of bytes written to the
	 * file.
	 *
	 * @param	stream		The AudioInputStream containing audio data
	 *				that should be written to the file
	 * @param	fileType	The file type to write
	 * @param	out		The file to which the data should be
	 *				written
	 */
	public int	write(
		AudioInputStream	stream,
		AudioFileFormat.Type	fileType,
		File			out
	) throws IOException{
		if (!fileType.equals(FileFormatType.TRC)){
			throw new IllegalArgumentException("File type is not TRC");
		}

		AudioFormat	af = stream.getFormat();
		if (!isSupportedAudioFormat(af)){
			throw new IllegalArgumentException(
				"Input stream is not in supported format"
			);
		}

		// The file stream is opened here and closed by write(AudioInputStream, OutputStream) when
		// writing ends.
		FileOutputStream	fos = new FileOutputStream(out);

		return write(stream, fos);
	}

}
