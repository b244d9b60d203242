/*
 * Converts between capture keys and dot-separated file names of the form session.source.timestamp
 * with an optional trailing extension, passing both IDs through FileNameCodec.
 */
package com.dorlatro.cfs;

import com.dorlatro.util.FileNameCodec;

public class CfsUtility {
	
	private static String[] tokenizeCaptureName(String captureName) {
		return captureName.split("\\.");
	}

	public static String getCaptureName(String sessionId, String sourceId, long timeStamp, String fileExtension) {
		String captureName = FileNameCodec.encode(sessionId) + "." + FileNameCodec.encode(sourceId) + "." + timeStamp;
		// A null or empty extension leaves a three-part name, for which getExtension later returns
		// an empty string.
		if ((fileExtension != null) && (0 != "".compareTo(fileExtension))) {
			captureName = captureName + "." + fileExtension;
		}
		return captureName;
	}
	
	public static String getSessionId(String captureName) {
		String tokens[] = tokenizeCaptureName(captureName);
		return (tokens.length >= 1) ? FileNameCodec.decode(tokens[0]) : "";
	}

	public static String getSourceId(String captureName) {
		String tokens[] = tokenizeCaptureName(captureName);
		return (tokens.length >= 2) ? FileNameCodec.decode(tokens[1]) : "";
	}

	public static long getTimeStamp(String captureName) {
		String tokens[] = tokenizeCaptureName(captureName);
		if (tokens.length>= 3) {
			try {
				return Long.parseLong(tokens[2]);
			} catch (NumberFormatException e) {
				// -1 marks a missing or non-numeric time stamp; stored ones are above 0.
				return -1;
			}
		}
		return -1;
	}

	/**
	 * Only the fourth token counts, so a name ending in .tar.gz yields tar.
	 */
	public static String getExtension(String captureName) {
		String tokens[] = tokenizeCaptureName(captureName);
		return (tokens.length >= 4) ? tokens[3] : "";
	}
}
