/*
 * Turns the two TRC header formats into Recording objects. New-style headers arrive as a
 * positional array of strings, and old-style headers as a parsed TRCFileHeader.
 */
package com.talnetix.base.recordings;

import com.talnetix.app.bom.Recording;
import com.talnetix.base.audio.file.os2.TRCAttribute;
import com.talnetix.base.audio.file.os2.TRCCallInfo;
import com.talnetix.base.audio.file.os2.TRCFileHeader;

import java.util.Date;

/**
 * Builds Recording objects from old-style and new-style TRC file headers.
 */

public class RecordingFactory {

	/**
	 * Returns null for the literal text "null" or an empty string, and the input unchanged
	 * otherwise, including null.
	 */
	private static String ensureNullIsNull(String field) {
		if ((field != null) && field.equals("null")) {
			return null;
		}
		if ((field != null) && field.equals("")) {
			return null;
		}
		return field;
	}

	/**
	 * Builds a recording from the newline-separated fields of a new-style header.
	 * 
	 * @param header
	 * @return
	 */
	public static Recording getRecording(String[] header) {
		// Fields are read by position, so at least 17 entries are required and numeric entries
		// must parse, or a runtime exception is thrown; entries 4 to 7 are never read.
		Recording rec = new Recording();
		rec.setDbKey(Long.parseLong(header[0]));
		rec.setFileName(header[1]);
		rec.setChannelNumber(Short.parseShort(header[2]));
		rec.setCallDirection(Short.parseShort(header[3]));
		// headers with fewer than 21 fields store the call length in seconds
		if (header.length < 21)
			rec.setCallLength(Long.parseLong(header[8]) * 1000);
		else
			rec.setCallLength(Long.parseLong(header[8]));
		// When 28 or more fields are present, field 23 later replaces this value.
		rec.setRawToCli(header[9]);
		rec.setNotes(header[10]);
		// Each flag is true only for the exact value 1; any other number means false.
		rec.setArchived(Short.parseShort(header[11]) == 1);
		rec.setCurrentCall(Short.parseShort(header[12]) == 1);
		rec.setTagged(Short.parseShort(header[13]) == 1);
		rec.setAttributes(Short.parseShort(header[14]));
		// The stored value is taken as milliseconds since the epoch.
		rec.setStartDateTime(new Date(Long.parseLong(header[15])));
		rec.setRecorderID(header[16]);
		// Optional trailing fields are read one by one as the array grows, so a 19-field header
		// sets the encoding and checksum but no agent name.
		if (header.length >= 18)
			rec.setAudioEncoding(Short.parseShort(header[17]));
		if (header.length >= 19)
			rec.setChecksum(Integer.parseInt(header[18]));
		if (header.length >= 20)
			rec.setAgentName(header[19]);
		if (header.length >= 21)
			rec.setLabels(Long.parseLong(header[20]));
		// Headers with 21 to 27 fields skip this whole block, leaving extensions, raw from CLI,
		// mapped CLIs and DTMF digits unset.
		if (header.length >= 28) {
			rec.setToExtension(header[21]);
			rec.setFromExtension(header[22]);
			rec.setRawToCli(header[23]);
			rec.setRawFromCli(header[24]);
			rec.setMapToCli(header[25]);
			rec.setMapFromCli(header[26]);
			rec.setDtmfDigits(header[27]);
		}
		// treat the literal 'null' and empty strings as null
		rec.setAgentName(ensureNullIsNull(rec.getAgentName()));
		rec.setToExtension(ensureNullIsNull(rec.getToExtension()));
		rec.setFromExtension(ensureNullIsNull(rec.getFromExtension()));
		rec.setRawToCli(ensureNullIsNull(rec.getRawToCli()));
		rec.setRawFromCli(ensureNullIsNull(rec.getRawFromCli()));
		rec.setMapToCli(ensureNullIsNull(rec.getMapToCli()));
		rec.setMapFromCli(ensureNullIsNull(rec.getMapFromCli()));
		rec.setDtmfDigits(ensureNullIsNull(rec.getDtmfDigits()));
		return rec;
	}

	/**
	 * Maps the old-style call info onto a Recording, with path used as the file name.
	 */
	public static Recording getRecording(TRCFileHeader header, String path) {
		Recording rec = new Recording();
		rec.setRecorderID(header.getRecorderID());
		rec.setFileName(path);
		TRCCallInfo info = header.getCallInfo();
		short channelNumber = info.getChannelNumber();
		rec.setChannelNumber(channelNumber);
		if (info.isInBoundCall()) {
			rec.setCallDirection(CallDirection.IN.getType());
			// Inbound calls use the channel number as the destination extension, and outbound
			// calls use it as the source.
			rec.setToExtension(Short.toString(channelNumber));
		} else if (info.isOutBoundCall()) {
			rec.setCallDirection(CallDirection.OUT.getType());
			rec.setFromExtension(Short.toString(channelNumber));
		} else if (info.isInternalCall()) {
			rec.setCallDirection(CallDirection.INTERNAL.getType());
		} else {
			// When the direction is unknown, both extensions are set to the channel number.
			rec.setCallDirection(CallDirection.UNKNOWN.getType());
			rec.setFromExtension(Short.toString(channelNumber));
			rec.setToExtension(Short.toString(channelNumber));
		}
		rec.setStartDateTime(info.getDateTime());
		rec.setNotes("");
		// Old headers store the length in seconds, so 45 becomes 45000 milliseconds.
		rec.setCallLength(info.getCallLength() * 1000L);
		rec.setRawToCli(info.getRawToCli());
		rec.setRawFromCli(info.getRawFromCli());
		rec.setMapToCli(info.getMapToCli());
		rec.setMapFromCli(info.getMapFromCli());
		// DTMF digits are always null for recordings built from this format.
		rec.setDtmfDigits(null);
		TRCAttribute attr = info.getAttributes();
		rec.setCurrentCall(attr.isCurrent());
		rec.setTagged(attr.isTagged());
		rec.setArchived(attr.isArchived());
		rec.setAttributes((short) attr.getAttributes());
		return rec;
	}
}
