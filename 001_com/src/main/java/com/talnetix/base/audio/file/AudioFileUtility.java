/*
 * Opens TRC recording files by reading their first two bytes and picking a reader class for that
 * format, then builds Recording objects from their headers. The repair path reopens a file for
 * update, marks an unfinished call as damaged with its measured length, and rewrites the header
 * using the file's own stream list. Each helper closes what it opened in a finally block and
 * ignores errors from that close.
 */
package com.talnetix.base.audio.file;

import com.talnetix.app.bom.EncoderNames;
import com.talnetix.app.bom.Recording;
import com.talnetix.base.audio.file.os2.OS2TRCFile;
import com.talnetix.base.audio.file.os2.TRCFileHeader;
import com.talnetix.base.recordings.RecordingFactory;
import com.talnetix.tech.util.ByteBuffer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class AudioFileUtility {

	public static final int OS2_HEADER = 1;
	public static final int TRLAN_HEADER = 2;
	public static final int VOIP_HEADER = 3;

	/**
	 * Reads the two-byte code and hands the same open RandomAccessFile to the chosen reader; a
	 * code other than the three constants gives null, so callers must check.
	 */
	public static TRAudioFile openForReading(String filename) throws IOException {
		RandomAccessFile raf = null;
		TRAudioFile result = null;
		try {
			raf = new RandomAccessFile(new File(filename), "r");
			ByteBuffer buf = new ByteBuffer(2);
			buf.read(raf);
			int code = buf.getUShort();
			switch (code) {
			case OS2_HEADER :
				result = new OS2TRCFile(raf);
				break;
			case TRLAN_HEADER :
				result = new TRLanTRCFile(raf, filename, "r");
				break;
			case VOIP_HEADER :
				result = new TRVoipTRCFile(raf, filename);
				break;
			}
		} catch (IOException e) {
			// The file is closed here only when opening or a constructor fails, since on success
			// the returned object keeps using the handle.
			if (raf != null) {
				raf.close();
			}
			throw e;
		}
		return result;
	}

	public static TRAudioFile openForUpdate(String filename)
		throws IOException, OutOfMemoryError {
		RandomAccessFile raf = null;
		TRAudioFile result = null;
		File f = new File(filename);
		// Existence is checked before opening because mode "rw" creates a missing file, which
		// would then look empty.
		boolean fileExists = f.exists();
		try {
			raf = new RandomAccessFile(f, "rw");
			if (fileExists) {
				ByteBuffer buf = new ByteBuffer(2);
				buf.read(raf);
				int code = buf.getUShort();
				switch (code) {
				case OS2_HEADER :
					result = new OS2TRCFile(raf);
					break;
				case TRLAN_HEADER :
					result = new TRLanTRCFile(raf, filename, "rw");
					break;
				case VOIP_HEADER :
					result = new TRVoipTRCFile(raf, filename);
					break;
				}
			} else {
				// A file that did not exist yet starts as a VOIP-format file, with no code to
				// read.
				result = new TRVoipTRCFile(raf);
			}
		} catch (IOException e) {
			if (raf != null) {
				raf.close();
			}
			throw e;
		}
		return result;
	}

	public static TRAudioFile openForWriting(
		String filename,
		long baseTime,
		ArrayList streamInfos,
		String headerInfo)
		throws IOException {
		return new TRVoipTRCBufferedFile(
			filename,
			baseTime,
			streamInfos,
			headerInfo);
	}

	/**
	 * Reads the stream list through a read-only handle and closes it before reopening for update,
	 * so only one handle is open at a time; header text comes from the Recording, streams from the
	 * file.
	 */
	public static void updateFileHeader(Recording r)
		throws IOException {
		TRAudioFile trcFile = null;
		try {
			trcFile = openForReading(r.getFileName());
			if (trcFile == null) {
				throw new IOException("Cannot read file " + r.getFileName());
			}
			StreamInfoSummary asis[] = trcFile.getStreamInfos();
			ArrayList streaminfos = new ArrayList();
			for (int j = 0; j < asis.length; j++) {
				streaminfos.add(asis[j]);
			}
			trcFile.close();
			trcFile = null;
			trcFile = AudioFileUtility.openForUpdate(r.getFileName());
			trcFile.updateHeader(r.getStringHeader(), streaminfos);
			trcFile.close();
			trcFile = null;
		} finally {
			try {
				if (trcFile != null) {
					trcFile.close();
				}
			} catch (IOException ioex) {
			}
		}
	}

	public static Recording getNonRepairedRecording(String filename)
		throws IOException {
		Recording rec = null;
		TRAudioFile trcFile = null;
		try {
			trcFile = AudioFileUtility.openForReading(filename);
			if (trcFile == null) {
				throw new IOException("Cannot read file " + filename);
			}
			String header[] = trcFile.getHeaderInfo();
			if (header != null) {
				rec = RecordingFactory.getRecording(header);
			} else if (trcFile instanceof OS2TRCFile) {
				TRCFileHeader os2header =
					((OS2TRCFile) trcFile).getOS2Header();
				rec = RecordingFactory.getRecording(os2header,filename);
			}
			if (rec.isCurrentCall()) {
				rec.setCurrentCall(false);
				// Length is truncated to whole seconds, so 65,900 ms gives 65.
				rec.setCallLength(trcFile.getLengthMs() / 1000);
				rec.setDamaged();
			}
			rec.setFileName(filename);
		} catch (IOException e) {
			rec = null;
			throw e;
		} finally {
			try {
				if (trcFile != null) {
					trcFile.close();
				}
			} catch (IOException ioex) {
			}
		}
		return rec;
	}

	/**
	 * Opens for update and rewrites the header only when it still marks the call as current; there
	 * is no OS2 fallback for a null header here.
	 */
	public static Recording getRepairedRecording(String filename)
	throws IOException {
		Recording rec = null;
		TRAudioFile trcFile = null;
		try {
			trcFile = AudioFileUtility.openForUpdate(filename);
			if (trcFile == null) {
				throw new IOException("Cannot update file " + filename);
			}
			rec = RecordingFactory.getRecording(trcFile.getHeaderInfo());
			if (rec.isCurrentCall()) {
				rec.setCurrentCall(false);
				rec.setCallLength(trcFile.getLengthMs() / 1000);
				rec.setDamaged();
				StreamInfoSummary asis[] = trcFile.getStreamInfos();
				ArrayList streaminfos = new ArrayList();
				for (int j = 0; j < asis.length; j++) {
					streaminfos.add(asis[j]);
					// Each pass overwrites the encoding, so one stream keeps the first codec's
					// value while two or more end with the value for "UNKNOWN".
					if (j == 0) {
						rec.setAudioEncoding(EncoderNames.getEncoderValue(asis[j].getCodec()));
					} else {
						rec.setAudioEncoding(EncoderNames.getEncoderValue("UNKNOWN"));
					}
				}
				trcFile.updateHeader(rec.getStringHeader(), streaminfos);
				streaminfos.clear();
			}
		} catch (IOException e) {
			rec = null;
			throw e;
		} finally {
			try {
				if (trcFile != null) {
					trcFile.close();
				}
			} catch (IOException ioex) {
			}
		}
		return rec;
	}

	public static long getFileSize(Recording r) {
		long size = 0L;
		if (r.getFileName() != null) {
			File f = new File(r.getFileName());
			// File.length gives 0 for a missing file, so a missing file and an unnamed one both
			// report 0.
			size += f.length();
		}
		return size;
	}
}
