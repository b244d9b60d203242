package com.talnetix.base.recordings;

import com.talnetix.app.bom.Recording;
import com.talnetix.base.audio.file.os2.TRCFileHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.RandomAccessFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TRCFile Header
 * 
 * The header is located at the beginning of TRC files.
 * 
 * The new TRC file header consists of a 2 byte version identifier (bytes 2, 0).
 * 
 * After the 2 byte identifier a Java serialized string form of the recording follows.
 */
public class FileHeader {
	/**
	 * Version value that marks the old fixed-layout header. Any other value is read as the new
	 * serialized form.
	 */
	public static final int OLD_STYLE_HEADER = 1;
	/**
	 * The new-style header takes a fixed region at the start of the file, and audio begins at
	 * MAX_HEADER_SIZE + 1.
	 */
	public static final int MAX_HEADER_SIZE = 600;
	static private Logger logger = LoggerFactory.getLogger("recordings");
	private ByteArrayOutputStream bOut = new ByteArrayOutputStream();
	/**
	 * This buffer is static and shared across instances. It only absorbs the 2-byte version, which
	 * is never inspected.
	 */
	private static byte[] versionBuffer = new byte[2];

	/***************************************************************************
	 * Read a recording from a file object. This function will automatically detect if the TRC file is of the NEW-STYLE OR
	 * OLD-STYLE.
	 * <p>
	 * 
	 * @param fis
	 *            the FileInputStream of the recording file
	 * @param file
	 *            the File object representing the recording file (could be null)
	 * @return a Recording object representing the contents of the recording file
	 **************************************************************************/
	public Recording readRecording(FileInputStream fis, File file) throws IOException {
		TRCFileHeader header = new TRCFileHeader();
		Recording recording = null;
		// The version has to be read first. Old-style parsing then continues from the current
		// stream position.
		int version = header.readVersion(fis);
		String str = null;
		if (version == OLD_STYLE_HEADER) {
			header.read(fis);
			recording = RecordingFactory.getRecording(header, "");
			if (file != null) {
				recording.setFileName(file.getAbsolutePath());
			}
		} else {
			ObjectInputStream in = newHeaderInputStream(fis);
			try {
				str = (String) in.readObject();
				String[] values = str.split("\n");
				recording = RecordingFactory.getRecording(values);
			} catch (ClassNotFoundException e) {
				logger.debug("Couldn't deserialise Recording from TRC file", e);
				throw new IOException(e.getMessage());
			}
			// The stream is not closed if readObject throws, and closing it also closes fis.
			in.close();
		}
		return recording;
	}

	/**
	 * Assumes a new-style file. The 2 version bytes are discarded without being checked.
	 */
	public Recording readNewRecording(FileInputStream fis) throws IOException {
		Recording recording = null;
		fis.read(versionBuffer);
		ObjectInputStream in = newHeaderInputStream(fis);

		String str = null;
		try {
			str = (String) in.readObject();
			String[] values = str.split("\n");
			recording = RecordingFactory.getRecording(values);
		} catch (ClassNotFoundException e) {
			logger.debug("Couldn't deserialise Recording from TRC file", e);
			throw new IOException(e.getMessage());
		}
		in.close();
		return recording;
	}

	public boolean isOLDStyleFile(RandomAccessFile file) throws IOException {
		file.seek(0);
		TRCFileHeader header = new TRCFileHeader();
		int version = header.readVersion(file);
		return version == OLD_STYLE_HEADER;
	}

	/**
	 * Leaves the file positioned at the first audio byte. That is offset 300 for old-style files
	 * and MAX_HEADER_SIZE + 1 for new ones.
	 */
	public void skipHeader(RandomAccessFile file) throws IOException {
		file.seek(0);
		TRCFileHeader header = new TRCFileHeader();
		int version = header.readVersion(file);
		if (version == OLD_STYLE_HEADER) {
			file.seek(300L);
		} else {
			file.seek(MAX_HEADER_SIZE + 1);
		}
	}

	/***************************************************************************
	 * Read a recording from a file object. This function will automatically detect if the TRC file is of the NEW-STYLE OR
	 * OLD-STYLE.
	 * <p>
	 * 
	 * @param file
	 *            the file object of the recording to read
	 * @return a Recording object representing the contents of the recording file
	 **************************************************************************/
	public Recording readRecording(RandomAccessFile file, String fileName, boolean linux) throws IOException {
		file.seek(0);
		Recording recording = null;
		TRCFileHeader header = new TRCFileHeader();
		int version = header.readVersion(file);
		String str = null;
		if (version == OLD_STYLE_HEADER) {
			header.read(file);
			recording = RecordingFactory.getRecording(header, "");
		} else {
			// The whole fixed header region is read into memory, so deserialization cannot run
			// past it into the audio.
			byte[] buffer = new byte[MAX_HEADER_SIZE];
			int nbBytesRead = file.read(buffer, 0, MAX_HEADER_SIZE);
			// A short read that is not -1 is accepted. The unread tail of the buffer stays zero.
			if (nbBytesRead == -1) {
				throw new EOFException();
			}
			ObjectInputStream objIn = newHeaderInputStream(new ByteArrayInputStream(buffer, 0, MAX_HEADER_SIZE));
			try {
				str = (String) objIn.readObject();
				String[] values = str.split("\n");
				recording = RecordingFactory.getRecording(values);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				throw new IOException(e.getMessage());
			}
			objIn.close();
		}
		return recording;
	}

	public Recording readNewRecording(RandomAccessFile file) throws IOException {
		file.seek(0);
		Recording recording = null;
		file.read(versionBuffer);
		byte[] buffer = new byte[MAX_HEADER_SIZE];
		int nbBytesRead = file.read(buffer, 0, MAX_HEADER_SIZE);
		if (nbBytesRead == -1) {
			throw new EOFException();
		}
		ObjectInputStream objIn = newHeaderInputStream(new ByteArrayInputStream(buffer, 0, MAX_HEADER_SIZE));
		String str = null;
		try {
			str = (String) objIn.readObject();
			String[] values = str.split("\n");
			recording = RecordingFactory.getRecording(values);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
		objIn.close();
		return recording;
	}

	/***************************************************************************
	 * Write the recording header to a file stream.
	 * <p>
	 * This function will write a NEW-STYLE TRC FILE.
	 * <p>
	 * 
	 * @param recording
	 *            the recording to write to the file
	 * @param fos
	 *            the FileOutputStream used to write the recording to
	 **************************************************************************/
	public void writeRecording(Recording recording, FileOutputStream fos) throws IOException {
		// The version bytes 2, 0 come first. The serialized header string follows right after
		// them.
		fos.write(new byte[] { 2, 0 });
		ObjectOutput out = new ObjectOutputStream(fos);
		out.writeObject(recording.getStringHeader());
		out.close();
	}

	/***************************************************************************
	 * Write the recording to a file object.
	 * <p>
	 * This function will write a NEW-STYLE TRC file.
	 * <p>
	 * 
	 * @param recording
	 *            the recording to write to the file
	 * @param file
	 *            the file object used to write the recording to
	 **************************************************************************/
	public void writeRecording(Recording recording, RandomAccessFile file) throws IOException {
		// The shared bOut is reused across calls and must be cleared, or an earlier header would
		// be written again.
		try {
			bOut.reset();
		} catch (NullPointerException e) {
			logger.warn("Got null pointer.. recovering " + e);
			bOut = new ByteArrayOutputStream();
		}
		file.seek(0);
		file.write(new byte[] { 2, 0 });
		ObjectOutputStream out = new ObjectOutputStream(bOut);
		out.writeObject(recording.getStringHeader());
		// A header larger than the fixed region would run into the audio region, so it is refused.
		if (bOut.size() > MAX_HEADER_SIZE - 1) {
			out.close();
			throw new IOException("Recording header too large: " + bOut.size() + " bytes");
		}
		file.write(bOut.toByteArray(), 0, bOut.size());
		out.close();
		// Audio data follows the fixed-size header
		file.seek(MAX_HEADER_SIZE + 1);
	}

	int getHeaderSize() {
		return MAX_HEADER_SIZE;
	}

	// The header holds a single serialized String, which needs no class resolution
	private static ObjectInputStream newHeaderInputStream(InputStream in) throws IOException {
		// Any class descriptor in the header is rejected, so only Strings and other built-in
		// stream types can be deserialized.
		return new ObjectInputStream(in) {
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				throw new InvalidClassException(desc.getName(), "unexpected class in recording header");
			}

			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
				throw new InvalidClassException("unexpected proxy class in recording header");
			}
		};
	}

	/**
	 * Manual round trip: read an existing header, rewrite it as new-style, then read it back both
	 * ways.
	 */
	public static void main(String[] args) throws Exception {
		FileHeader header = new FileHeader();
		System.out.println("Read old Header");
		RandomAccessFile file = new RandomAccessFile("00000730.TRC", "r");
		Recording recording = header.readRecording(file, "00000730.TRC", true);
		System.out.println(recording);
		file.close();

		System.out.println("\n** Write & Read new Header");
		file = new RandomAccessFile("Test.TRC", "rw");
		header.writeRecording(recording, file);
		System.out.println("HeaderSize=" + header.getHeaderSize());
		file.close();

		file = new RandomAccessFile("Test.TRC", "r");
		recording = header.readRecording(file, "Test.TRC", true);
		System.out.println(recording);
		file.close();

		System.out.println("\n** Read new Header");
		RandomAccessFile file2 = new RandomAccessFile("Test.TRC", "r");
		Recording rec2 = header.readNewRecording(file2);
		System.out.println(rec2);
		file2.close();
	}
}
