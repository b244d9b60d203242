/*
 * Wraps the string fields of a TRC file header and reads them as typed values, hiding the
 * difference between the shorter version 2 layout and the version 3 layout. An array of at most 17
 * entries counts as version 2: its channel number is shifted by one, its duration is scaled by
 * 1000, and fields it lacks answer fixed defaults. getHeaderInfo and setAudioEncoding turn such an
 * array into a 28-entry version 3 array. Null, empty text and "null" all count as absent. Setters
 * write straight into the wrapped array.
 */
package com.dorlatro.file.trc;

import java.util.Date;

public class TrcHeaderInfo {

    /**
     * Fields sit at fixed indices 0 to 27, and the array length alone decides whether the layout
     * is version 2.
     */
    private String[] headerInfo;

    private boolean isNull(String str) {
        return (str == null || "".compareTo(str) == 0 || "null".compareTo(str) == 0);
    }

    /**
     * Absent text, unparsable text or an out-of-range value gives -1; for example, "40000" does
     * not fit a short and returns -1. Because -1 has every bit set, every attribute flag read from
     * field 14 is true when that field is absent.
     */
    private short getAsShort(String strVal) {
        short shortVal = -1;
        if (!isNull(strVal)) {
	        try {
	            shortVal = Short.parseShort(strVal);
	        }
	        catch (NumberFormatException nfex) {}
        }
        return shortVal;
    }
    
    private int getAsInteger(String strVal) {
        int intVal = -1;
        if (!isNull(strVal)) {
	        try {
	            intVal = Integer.parseInt(strVal);
	        }
	        catch (NumberFormatException nfex) {}
        }
        return intVal;
    }

    private long getAsLong(String strVal) {
        long longVal = -1L;
        if (!isNull(strVal)) {
	        try {
	            longVal = Long.parseLong(strVal);
	        }
	        catch (NumberFormatException nfex) {}
        }
        return longVal;
    }
    
    /**
     * True for "1" or any case of "true"; everything else, including absent text, gives false.
     */
    private boolean getAsBoolean(String strVal) {
        boolean boolVal = false;
        if (!isNull(strVal)) {
	        try {
	            // flags are stored as "1"/"0"
	            boolVal = "1".equals(strVal) || Boolean.parseBoolean(strVal);
	        }
	        catch (NumberFormatException nfex) {}
        }
        return boolVal;
    }
    
    /**
     * Arrays of 18 to 28 entries count as version 3, and the getters for trailing fields check the
     * length before indexing.
     */
    private boolean isV2() {
        return headerInfo.length <= 17;
    }

    /**
     * Builds the 28 entries through the getters, so values come out normalized: a version 2
     * channel "3" becomes "4", a duration "5" becomes "5000", and flags become "1" or "0". For
     * version 2, field 9 fills both entries 23 and 25, and fields 0 and 14 are copied as they are.
     * The source needs at least 17 entries, since index 16 is read. Date, time and recorder id
     * entries stay null when absent.
     */
    private String[] getV3HeaderInfo() {
        String[] v3HeaderInfo = new String[28];
        v3HeaderInfo[0] = headerInfo[0];
        v3HeaderInfo[1] = getFileName();
        v3HeaderInfo[2] = getChannelNumber() + "";
        v3HeaderInfo[3] = getCallDirection() + "";
        v3HeaderInfo[4] = getStartDate();
        v3HeaderInfo[5] = getStartTime();
        v3HeaderInfo[6] = getStartDateUTC();
        v3HeaderInfo[7] = getStartTimeUTC();
        v3HeaderInfo[8] = getDuration() + "";
        v3HeaderInfo[9] = isNull(headerInfo[9])  ? "" : headerInfo[9];
        v3HeaderInfo[10] = getNotes() == null ? "" : getNotes();
        v3HeaderInfo[11] = isArchived() ? "1" : "0";
        v3HeaderInfo[12] = isCurrent() ? "1" : "0";
        v3HeaderInfo[13] = isTagged() ? "1" : "0";
        v3HeaderInfo[14] = headerInfo[14];
        v3HeaderInfo[15] = getStartDateTimeMs() + "";
        v3HeaderInfo[16] = getRecorderId();
        v3HeaderInfo[17] = getAudioEncoding() + "";
        v3HeaderInfo[18] = getChecksum() + "";
        v3HeaderInfo[19] = getAgentName() == null ? "" : getAgentName();
        v3HeaderInfo[20] = getLabels() + "";
        v3HeaderInfo[21] = getToExtension() == null ? "" : getToExtension();
        v3HeaderInfo[22] = getFromExtension() == null ? "" : getFromExtension();
        v3HeaderInfo[23] = getRawToCli() == null ? "" : getRawToCli();
        v3HeaderInfo[24] = getRawFromCli() == null ? "" : getRawFromCli();
        v3HeaderInfo[25] = getMapToCli() == null ? "" : getMapToCli();
        v3HeaderInfo[26] = getMapFromCli() == null ? "" : getMapFromCli();
        v3HeaderInfo[27] = getDtmfDigits() == null ? "" : getDtmfDigits();
        return v3HeaderInfo;
    }
    
    /**
     * Keeps the caller's array and changes it in place, until setAudioEncoding replaces a version
     * 2 array.
     */
    public TrcHeaderInfo(String[] headerInfo) {
        this.headerInfo = headerInfo;
    }

    /**
     * A version 3 array is returned itself. A version 2 array is converted into a new array on
     * every call and is left unchanged.
     */
    public String[] getHeaderInfo() {
    	if (!isV2()) {
    		return headerInfo;
    	}

    	return getV3HeaderInfo();
    }
    
    public String getFileName() {
        return isNull(headerInfo[1]) ? "" : headerInfo[1];
    }

    public void setFileName(String fileName) {
        headerInfo[1] = fileName;
    }
    
    /**
     * Version 2 channel numbers are one lower: "3" gives 4, and an absent value gives -1 + 1 = 0.
     */
    public int getChannelNumber() {
    	int channelNo = getAsInteger(headerInfo[2]);
        if (isV2()) {
        	channelNo++;
        }
        return channelNo;
    }

    public int getCallDirection() {
        return getAsInteger(headerInfo[3]);
    }

    public String getStartDate() {
        return (isNull(headerInfo[4]) ? null : headerInfo[4]);
    }

    public String getStartTime() {
        return (isNull(headerInfo[5]) ? null : headerInfo[5]);
    }

    public String getStartDateUTC() {
        return (isNull(headerInfo[6]) ? null : headerInfo[6]);
    }

    public String getStartTimeUTC() {
        return (isNull(headerInfo[7]) ? null : headerInfo[7]);
    }

    /**
     * Only positive durations are scaled, so an absent value stays -1. For version 2, "12" gives
     * 12000.
     */
    public long getDuration() {
    	long duration = getAsLong(headerInfo[8]);
        if (duration > 0L && isV2()) {
            // compatibility fix
            duration *= 1000L;
        }
        return duration;
    }

    public String getNotes() {
        return (isNull(headerInfo[10]) ? null : headerInfo[10]);
    }

    public void setNotes(String notes) {
        headerInfo[10] = notes == null ? "" : notes;
    }
    
    public boolean isArchived() {
        return getAsBoolean(headerInfo[11]);
    }
    
    public void setArchived(boolean b) {
        headerInfo[11] = b ? "1" : "0";    	
    }

    public boolean isCurrent() {
        return getAsBoolean(headerInfo[12]);
    }

    public boolean isTagged() {
        return getAsBoolean(headerInfo[13]);
    }

    public void setTagged(boolean b) {
        headerInfo[13] = b ? "1" : "0";    	
    }

    public boolean isDamaged() {
    	// Each attribute flag tests one bit of the short in field 14; this one tests bit 0x0001.
    	short attributes = getAsShort(headerInfo[14]);
    	return ((attributes & 0x0001) != 0);
    }

    public boolean isTimedout() {
    	short attributes = getAsShort(headerInfo[14]);
    	return ((attributes & 0x0002) != 0);
    }

    public boolean isContinued() {
    	short attributes = getAsShort(headerInfo[14]);
    	return ((attributes & 0x0004) != 0);
    }

    public boolean isLocked() {
    	short attributes = getAsShort(headerInfo[14]);
    	return ((attributes & 0x0008) != 0);
    }

    /**
     * Setting ORs in 0x0008: attributes 5 become "13", and an absent field (-1) stays "-1".
     */
    public void setLocked(boolean b) {
    	short attributes = getAsShort(headerInfo[14]);
    	// Clearing uses mask 0xFFF7 and narrows back to short, so an attribute value of -1 becomes
    	// -9 and stays negative.
    	headerInfo[14] = (b ? (attributes | 0x0008) + "" : ((short) (attributes & 0xFFF7)) + "");
    }

    public boolean isEmergency() {
    	short attributes = getAsShort(headerInfo[14]);
    	return ((attributes & 0x0010) != 0);
    }

    public boolean isBroadcast() {
    	short attributes = getAsShort(headerInfo[14]);
    	return ((attributes & 0x0020) != 0);
    }

    public boolean isGroup() {
    	short attributes = getAsShort(headerInfo[14]);
    	return ((attributes & 0x0040) != 0);
    }

    /**
     * An absent value gives 0, but text that does not parse gives -1 from getAsLong.
     */
    public long getStartDateTimeMs() {
    	if (isNull(headerInfo[15])) {
    		return 0L;
    	}
    	
    	return getAsLong(headerInfo[15]);
    }

    /**
     * Returns null when the value is absent, unparsable or exactly -1; otherwise the value is read
     * as milliseconds since the epoch.
     */
    public Date getStartDateTime() {
    	if (isNull(headerInfo[15])) {
    		return null;
    	}
    	
    	long msTime = getAsLong(headerInfo[15]);
    	if (msTime == -1L) {
    		return null;
    	}
    	
        return new Date(msTime);
    }

    /**
     * Strips one leading minus sign only: "-42" gives "42", and "--42" gives "-42".
     */
    public String getRecorderId() {
    	String id = (isNull(headerInfo[16]) ? null : headerInfo[16]);
    	
    	if (null != id && id.startsWith("-") ) {
    		id = id.substring(1);
    	}
        return id;
    }

    /**
     * Version 2 files, and version 3 arrays without field 17, report HQVQ_ENCODING; unparsable
     * text gives -1.
     */
    public short getAudioEncoding() {
        return (isV2() || headerInfo.length < 18) ? TrcFileConstants.HQVQ_ENCODING : getAsShort(headerInfo[17]);
    }
    
    /**
     * Converting first swaps in a new 28-entry array, so the caller's array stops reflecting this
     * object. Because the new array is version 3, later getters read the already adjusted channel
     * and duration and do not adjust them again.
     */
    public void setAudioEncoding(short encoding) {
    	if (isV2()) {
    		headerInfo = getV3HeaderInfo();
    	}

    	headerInfo[17] = Short.toString(encoding);
    }

    /**
     * Trailing version 3 fields may be missing, so these getters check the length and fall back to
     * a default of 0, 0L or null.
     */
    public int getChecksum() {
        return (isV2() || headerInfo.length < 19) ? 0 : getAsInteger(headerInfo[18]);
    }
    
    public String getAgentName() {
    	return (isV2() || headerInfo.length < 20) ? null : (isNull(headerInfo[19]) ? null : headerInfo[19]);
    }

    public long getLabels() {
        return (isV2() || headerInfo.length < 21) ? 0L : getAsLong(headerInfo[20]);
    }
    
    public String getToExtension() {
    	return (isV2() || headerInfo.length < 22) ? null : (isNull(headerInfo[21]) ? null : headerInfo[21]);
    }

    public String getFromExtension() {
    	return (isV2() || headerInfo.length < 23) ? null : (isNull(headerInfo[22]) ? null : headerInfo[22]);
    }

    /**
     * Version 2 has one number field, index 9, which serves as both the raw and the mapped to-CLI.
     */
    public String getRawToCli() {
    	if (isV2()) {
    	    return isNull(headerInfo[9]) ? null : headerInfo[9];
    	}
    	return (headerInfo.length < 24) ? null : (isNull(headerInfo[23]) ? null : headerInfo[23]);
    }

    public String getRawFromCli() {
        return (isV2() || headerInfo.length < 25) ? null : (isNull(headerInfo[24]) ? null : headerInfo[24]);
    }

    public String getMapToCli() {
    	if (isV2()) {
    	    return isNull(headerInfo[9]) ? null : headerInfo[9];
    	}
        return (headerInfo.length < 26) ? null : (isNull(headerInfo[25]) ? null : headerInfo[25]);
    }

    public String getMapFromCli() {
        return (isV2() || headerInfo.length < 27) ? null : (isNull(headerInfo[26]) ? null : headerInfo[26]);
    }

    /**
     * Falls back from extension to mapped CLI to raw CLI, then to "". With no from-extension and a
     * mapped CLI of "200", the result is "200".
     */
    public String getFromNumber() {
    	String number = getFromExtension();
    	if (isNull(number)) {
    		number = getMapFromCli();
    	}
    	if (isNull(number)) {
    	    number = getRawFromCli();
        }
    	if (isNull(number)) {
    		number = "";
    	}
    	return number;
    }

    /**
     * Same chain. For version 2 the extension is null, so field 9 answers through getMapToCli.
     */
    public String getToNumber() {
    	String number = getToExtension();
    	if (isNull(number)) {
    		number = getMapToCli();
    	}
    	if (isNull(number)) {
    	    number = getRawToCli();
        }
    	if (isNull(number)) {
    		number = "";
    	}
    	return number;
    }

    public String getDtmfDigits() {
    	return (isV2() || headerInfo.length < 28) ? null : (isNull(headerInfo[27]) ? null : headerInfo[27]);
    }

    /**
     * Prints the wrapped array as stored, without version conversion, so absent entries may show
     * as null.
     */
    public String toString() {

        StringBuffer sb = new StringBuffer();
        int idx;

        sb.append("Header info {");
        for (idx = 0 ; idx < headerInfo.length ; idx++) {
            sb.append("[" + headerInfo[idx] + "]");
            if (idx < headerInfo.length-1) {
                sb.append(", ");
            }
        }
        sb.append("}");

        return sb.toString();
    }
}
