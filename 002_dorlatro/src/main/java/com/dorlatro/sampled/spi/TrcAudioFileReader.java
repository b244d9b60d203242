/*
 * Reads TRC files for Java Sound. getAudioFileFormat(InputStream) peeks at the leading bytes under
 * mark/reset and accepts only the V2 or V3 signature. It then parses the header with a
 * TrcFileReader kept in the fileReader field and maps that header to an AudioFormat.
 * getAudioInputStream(InputStream) calls it first and builds TrcAudioFileInputStream from that
 * same stored reader. Both are synchronized on the instance, so the two steps run without another
 * call replacing the reader in between. The URL and File variants open the source themselves, and
 * only the format queries check the file extension.
 */
package com.dorlatro.sampled.spi;

import com.dorlatro.file.trc.TrcFileConstants;
import com.dorlatro.file.trc.TrcFileReader;
import com.dorlatro.medpro.AudioFormatUtility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.sound.sampled.spi.AudioFileReader;

public class TrcAudioFileReader extends AudioFileReader {
    
    /**
     * Reader from the most recent header parse; getAudioInputStream(InputStream) builds its audio
     * stream from it.
     */
    private TrcFileReader fileReader = null;

    @Override
    public synchronized AudioFileFormat getAudioFileFormat(InputStream is) throws UnsupportedAudioFileException, IOException {
    	// The header is peeked and the stream rewound, so mark/reset is required;
    	// getAudioInputStream wraps streams that lack it.
    	if (is.markSupported() == false) {
            throw new UnsupportedAudioFileException("Cannot peek stream header");
    	}
    	
    	// The mark must stay valid across the headerBytes read. The reset in finally runs whether
    	// or not the read fails, so the TrcFileReader sees the stream from its first byte.
    	is.mark(1200);
    	byte[] headerBytes = new byte[TrcFileConstants.MAX_V_SIZE];
    	try {
    		is.read(headerBytes);
    	} catch(IOException e) {
    		throw new UnsupportedAudioFileException(e.getMessage());
    	} finally {
    		is.reset();
    	}
    	// The peeked bytes must equal one of the two signature arrays in full, or the stream is
    	// rejected.
    	if (Arrays.equals(headerBytes, TrcFileConstants.TRC_FILE_V3) == false && Arrays.equals(headerBytes, TrcFileConstants.TRC_FILE_V2) == false) {
            throw new UnsupportedAudioFileException("TRC file header not detected");
    	}
    	
        try {
        	this.fileReader = new TrcFileReader(is);
        } catch(IOException e) {
            throw new UnsupportedAudioFileException(e.getMessage());
        }
        
    	// A null format means the header's codec has no mapping, and the file is rejected.
    	AudioFormat audioFormat = AudioFormatUtility.getAudioFormat(this.fileReader.getFileHeader());
    	if (audioFormat == null) {
            throw new UnsupportedAudioFileException("Unsupported audio format in TRC file");
    	}
    	
        return new AudioFileFormat(FileFormatType.TRC, audioFormat, AudioSystem.NOT_SPECIFIED);    	
    }
    
    @Override
    public AudioFileFormat getAudioFileFormat(URL url) throws UnsupportedAudioFileException, IOException {
    	String fileName = url.getFile();
    	// Example: "/rec/call.TRC" yields "TRC", which is compared to the TRC type's extension
    	// ignoring case; a name without a dot is compared whole.
    	String fileExt = fileName.substring(fileName.lastIndexOf('.')+1);
    	if (fileExt.compareToIgnoreCase(FileFormatType.TRC.getExtension()) != 0) {
            throw new UnsupportedAudioFileException("Incorrect file extension");    		
    	}
    	InputStream is = null;
        try {
        	is = url.openStream();
        	// Only the format is needed, so the stream is closed in finally whatever the outcome.
        	return this.getAudioFileFormat(new BufferedInputStream(is, 16384)); // 16K BUFFER
        } finally {
        	try { if (is != null) is.close(); } catch (IOException f) { }
        }
    }
    
    @Override
    public AudioFileFormat getAudioFileFormat(File file) throws UnsupportedAudioFileException, IOException {
    	String fileName = file.getAbsolutePath();
    	String fileExt = fileName.substring(fileName.lastIndexOf('.')+1);
    	if (fileExt.compareToIgnoreCase(FileFormatType.TRC.getExtension()) != 0) {
            throw new UnsupportedAudioFileException("Incorrect file extension");    		
    	}
    	FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            return this.getAudioFileFormat(new BufferedInputStream(fis, 16384)); // 16K BUFFER
        } finally {
        	try { if (fis != null) fis.close(); } catch (IOException f) { }
        }
    }
    
    @Override
    public synchronized AudioInputStream getAudioInputStream(InputStream is) throws UnsupportedAudioFileException, IOException {
    	// EXPECTING A TRC STREAM
        InputStream mis = is; // EXPOSES MARK/RESET METHODS
        if (mis.markSupported() == false) {
            // The wrapper supplies mark/reset, and the same wrapped stream then feeds the
            // TrcFileReader, so it is the stream later read for audio.
            mis = new BufferedInputStream(is, 16384);
        }
    	
        AudioFileFormat af = this.getAudioFileFormat(mis);
        
        // WRAP THE TRC STREAM AS BYTES IN AN AudioInputStream WITH THE CORRECT FORMAT VALUES
        try {
        	// Built from the reader stored by the preceding getAudioFileFormat call; errors while
        	// loading the first page surface as UnsupportedAudioFileException.
        	TrcAudioFileInputStream trcStream = new TrcAudioFileInputStream(this.fileReader);
        	return new AudioInputStream(trcStream, af.getFormat(), AudioSystem.NOT_SPECIFIED);
        } catch(IOException e) {
        	throw new UnsupportedAudioFileException(e.getMessage());
        }
    }
    
    @Override
    public AudioInputStream getAudioInputStream(URL url) throws UnsupportedAudioFileException, IOException {
        InputStream is = null;
        try {
        	is = url.openStream();
        	// The opened stream is closed only on failure; on success it stays open because the
        	// returned AudioInputStream reads from it.
        	return this.getAudioInputStream(is);
        } catch (UnsupportedAudioFileException e) {
            try { if (is != null) { is.close(); } } catch(IOException f) { }
            throw e;
        } catch (IOException e) {
            try { if (is != null) { is.close(); } } catch(IOException f) { }
            throw e;
        }
    }
    
    @Override
    public AudioInputStream getAudioInputStream(File file) throws UnsupportedAudioFileException, IOException {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // As with the URL variant, the file stream stays open on success because the returned
            // stream reads from it.
            return this.getAudioInputStream(fis);
        } catch (UnsupportedAudioFileException e) {
            try { if (fis != null) { fis.close(); } } catch(IOException f) { }
            throw e;
        } catch (IOException e) {
            try { if (fis != null) { fis.close(); } } catch(IOException f) { }
            throw e;
        }
    }
}
