package com.talnetix.app.bom;

import com.talnetix.base.util.DBCodec;
import com.talnetix.base.util.DateTimeFormatter;

import java.io.Serializable;
import java.util.Date;

/**
 * The meta data of one recorded call: where the recording file is, when and on which channel the
 * call happened, who took part and the call flags. It is kept in the recording file header (see
 * getStringHeader), in the media databases and in the system database, and is sent to the remote
 * clients.
 * <p>
 * The file name and the notes are held in plain text. The stored forms, from getEncodedFileName
 * and getEncodedNotes, are DBCodec encoded; setFileName and setNotes accept either form.
 * <p>
 * Damaged, timed out, continued, locked, emergency, broadcast and multicast are bits of the
 * attributes value, which is stored as one number. Archived, tagged and current call are stored in
 * their own fields.
 */
public class Recording implements Serializable {

	private static final long serialVersionUID = 1L;

	// Attribute bits, as found in field 14 of the file header
	private static final short ATTR_DAMAGED   = 0x0001;
	private static final short ATTR_TIMEDOUT  = 0x0002;
	private static final short ATTR_CONTINUED = 0x0004;
	private static final short ATTR_LOCKED    = 0x0008;
	private static final short ATTR_EMERGENCY = 0x0010;
	private static final short ATTR_BROADCAST = 0x0020;
	private static final short ATTR_MULTICAST = 0x0040;

	private long dbKey;
	private String fileName;
	private short channelNumber;
	private int callDirection;
	private Date startDateTime;
	// call length in milliseconds
	private long callLength;
	private String notes;
	private boolean archived;
	private boolean currentCall;
	private boolean tagged;
	private short attributes;
	private String recorderID;
	private short audioEncoding;
	private int checksum;
	private String agentName;
	private long labels;
	private String toExtension;
	private String fromExtension;
	private String rawToCli;
	private String rawFromCli;
	private String mapToCli;
	private String mapFromCli;
	private String dtmfDigits;
	// only kept while the call is in progress, never stored
	private boolean monitored;

	public Recording() {
		super();
		this.callDirection = 3; // unknown
		this.notes = "";
	}

	public Recording(short channelNumber, Date startDateTime) {
		this();
		this.channelNumber = channelNumber;
		this.startDateTime = startDateTime;
	}

	public Recording(String recorderID, short channelNumber, Date startDateTime) {
		this(channelNumber, startDateTime);
		this.recorderID = recorderID;
	}

	/**
	 * Copy constructor. The copy shares no mutable state with the original.
	 */
	public Recording(Recording r) {
		super();
		this.dbKey = r.dbKey;
		this.fileName = r.fileName;
		this.channelNumber = r.channelNumber;
		this.callDirection = r.callDirection;
		this.startDateTime = (r.startDateTime == null) ? null : new Date(r.startDateTime.getTime());
		this.callLength = r.callLength;
		this.notes = r.notes;
		this.archived = r.archived;
		this.currentCall = r.currentCall;
		this.tagged = r.tagged;
		this.attributes = r.attributes;
		this.recorderID = r.recorderID;
		this.audioEncoding = r.audioEncoding;
		this.checksum = r.checksum;
		this.agentName = r.agentName;
		this.labels = r.labels;
		this.toExtension = r.toExtension;
		this.fromExtension = r.fromExtension;
		this.rawToCli = r.rawToCli;
		this.rawFromCli = r.rawFromCli;
		this.mapToCli = r.mapToCli;
		this.mapFromCli = r.mapFromCli;
		this.dtmfDigits = r.dtmfDigits;
		this.monitored = r.monitored;
	}

	//==================================================================
	// Identity and file
	//==================================================================

	public long getDbKey() {
		return dbKey;
	}

	public void setDbKey(long dbKey) {
		this.dbKey = dbKey;
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * @param fileName the file name, plain or DBCodec encoded
	 */
	public void setFileName(String fileName) {
		this.fileName = DBCodec.decode(fileName);
	}

	/**
	 * @return the file name in its stored (DBCodec encoded) form
	 */
	public String getEncodedFileName() {
		return DBCodec.encode(fileName);
	}

	public int getChecksum() {
		return checksum;
	}

	public void setChecksum(int checksum) {
		this.checksum = checksum;
	}

	public String getRecorderID() {
		return recorderID;
	}

	public void setRecorderID(String recorderID) {
		this.recorderID = recorderID;
	}

	public short getAudioEncoding() {
		return audioEncoding;
	}

	/**
	 * @param audioEncoding an encoding value of EncoderNames
	 */
	public void setAudioEncoding(short audioEncoding) {
		this.audioEncoding = audioEncoding;
	}

	//==================================================================
	// Call data
	//==================================================================

	public short getChannelNumber() {
		return channelNumber;
	}

	public void setChannelNumber(short channelNumber) {
		this.channelNumber = channelNumber;
	}

	/**
	 * @return a CallDirection code
	 */
	public int getCallDirection() {
		return callDirection;
	}

	public void setCallDirection(int callDirection) {
		this.callDirection = callDirection;
	}

	public Date getStartDateTime() {
		return startDateTime;
	}

	public void setStartDateTime(Date startDateTime) {
		this.startDateTime = startDateTime;
	}

	/**
	 * @return the local start date as stored in the databases, e.g. "2007-05-31"
	 */
	public String getStartDate() {
		return DateTimeFormatter.getDBDate(startDateTime, false);
	}

	/**
	 * @return the local start time as stored in the databases, e.g. "14:05:09"
	 */
	public String getStartTime() {
		return DateTimeFormatter.getDBTime(startDateTime, false);
	}

	public String getStartDateGMT() {
		return DateTimeFormatter.getDBDate(startDateTime, true);
	}

	public String getStartTimeGMT() {
		return DateTimeFormatter.getDBTime(startDateTime, true);
	}

	/**
	 * @return the call length in milliseconds
	 */
	public long getCallLength() {
		return callLength;
	}

	public void setCallLength(long callLength) {
		this.callLength = callLength;
	}

	/**
	 * @param ms milliseconds to add to the call length
	 */
	public void addToCallLength(long ms) {
		this.callLength += ms;
	}

	/**
	 * @return the call length as hours, minutes and seconds, e.g. "0:01:30"
	 */
	public String getDisplayCallLength() {
		long seconds = callLength / 1000;
		long hours = seconds / 3600;
		long minutes = (seconds % 3600) / 60;
		seconds = seconds % 60;
		StringBuffer sb = new StringBuffer();
		sb.append(hours);
		sb.append(minutes < 10 ? ":0" : ":");
		sb.append(minutes);
		sb.append(seconds < 10 ? ":0" : ":");
		sb.append(seconds);
		return sb.toString();
	}

	public String getToExtension() {
		return toExtension;
	}

	public void setToExtension(String toExtension) {
		this.toExtension = toExtension;
	}

	public String getFromExtension() {
		return fromExtension;
	}

	public void setFromExtension(String fromExtension) {
		this.fromExtension = fromExtension;
	}

	public String getRawToCli() {
		return rawToCli;
	}

	public void setRawToCli(String rawToCli) {
		this.rawToCli = rawToCli;
	}

	public String getRawFromCli() {
		return rawFromCli;
	}

	public void setRawFromCli(String rawFromCli) {
		this.rawFromCli = rawFromCli;
	}

	public String getMapToCli() {
		return mapToCli;
	}

	public void setMapToCli(String mapToCli) {
		this.mapToCli = mapToCli;
	}

	public String getMapFromCli() {
		return mapFromCli;
	}

	public void setMapFromCli(String mapFromCli) {
		this.mapFromCli = mapFromCli;
	}

	public String getDtmfDigits() {
		return dtmfDigits;
	}

	public void setDtmfDigits(String dtmfDigits) {
		this.dtmfDigits = dtmfDigits;
	}

	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	public String getNotes() {
		return notes;
	}

	/**
	 * @param notes the notes, plain or DBCodec encoded
	 */
	public void setNotes(String notes) {
		this.notes = DBCodec.decode(notes);
	}

	/**
	 * @return the notes in their stored (DBCodec encoded) form
	 */
	public String getEncodedNotes() {
		return DBCodec.encode(notes);
	}

	public long getLabels() {
		return labels;
	}

	public void setLabels(long labels) {
		this.labels = labels;
	}

	//==================================================================
	// Flags
	//==================================================================

	public boolean isArchived() {
		return archived;
	}

	public void setArchived(boolean archived) {
		this.archived = archived;
	}

	public boolean isTagged() {
		return tagged;
	}

	public void setTagged(boolean tagged) {
		this.tagged = tagged;
	}

	/**
	 * @return true while the call is still being recorded
	 */
	public boolean isCurrentCall() {
		return currentCall;
	}

	public void setCurrentCall(boolean currentCall) {
		this.currentCall = currentCall;
	}

	public boolean isMonitored() {
		return monitored;
	}

	public void setMonitored(boolean monitored) {
		this.monitored = monitored;
	}

	/**
	 * @return the attribute bits (damaged, timed out, continued, locked, emergency, broadcast,
	 *         multicast)
	 */
	public short getAttributes() {
		return attributes;
	}

	public void setAttributes(short attributes) {
		this.attributes = attributes;
	}

	private boolean isAttribute(short bit) {
		return (attributes & bit) != 0;
	}

	private void setAttribute(short bit) {
		attributes |= bit;
	}

	private void clearAttribute(short bit) {
		attributes &= ~bit;
	}

	public boolean isDamaged() {
		return isAttribute(ATTR_DAMAGED);
	}

	public void setDamaged() {
		setAttribute(ATTR_DAMAGED);
	}

	public boolean isTimedOut() {
		return isAttribute(ATTR_TIMEDOUT);
	}

	public void setTimedOut() {
		setAttribute(ATTR_TIMEDOUT);
	}

	public void clearTimedOut() {
		clearAttribute(ATTR_TIMEDOUT);
	}

	/**
	 * @return true if the recording continues a call whose earlier part is in another recording
	 */
	public boolean isContinued() {
		return isAttribute(ATTR_CONTINUED);
	}

	public void setContinued() {
		setAttribute(ATTR_CONTINUED);
	}

	/**
	 * @return true if the recording must not be deleted by housekeeping
	 */
	public boolean isLocked() {
		return isAttribute(ATTR_LOCKED);
	}

	public void setLocked() {
		setAttribute(ATTR_LOCKED);
	}

	public void clearLocked() {
		clearAttribute(ATTR_LOCKED);
	}

	public boolean isEmergency() {
		return isAttribute(ATTR_EMERGENCY);
	}

	public void setEmergency() {
		setAttribute(ATTR_EMERGENCY);
	}

	public boolean isBroadcast() {
		return isAttribute(ATTR_BROADCAST);
	}

	public void setBroadcast() {
		setAttribute(ATTR_BROADCAST);
	}

	public boolean isMulticast() {
		return isAttribute(ATTR_MULTICAST);
	}

	public void setMulticast() {
		setAttribute(ATTR_MULTICAST);
	}

	//==================================================================
	// Representations
	//==================================================================

	/**
	 * True if both describe the same call: same recorder, channel and start time.
	 */
	public boolean isSameAs(Recording r) {
		if (r == null) {
			return false;
		}
		if (channelNumber != r.channelNumber) {
			return false;
		}
		if ((recorderID == null) ? (r.recorderID != null) : !recorderID.equals(r.recorderID)) {
			return false;
		}
		if (startDateTime == null || r.startDateTime == null) {
			return startDateTime == r.startDateTime;
		}
		return startDateTime.getTime() == r.startDateTime.getTime();
	}

	/**
	 * Builds the header text kept in recording files: the fields joined by new lines, in the order
	 * RecordingFactory.getRecording(String[]) reads them. A missing value is written as "null".
	 */
	public String getStringHeader() {
		StringBuffer sb = new StringBuffer();
		sb.append(dbKey).append('\n');                      // 0
		sb.append(getEncodedFileName()).append('\n');       // 1
		sb.append(channelNumber).append('\n');              // 2
		sb.append(callDirection).append('\n');              // 3
		sb.append(getStartDate()).append('\n');             // 4
		sb.append(getStartTime()).append('\n');             // 5
		sb.append(getStartDateGMT()).append('\n');          // 6
		sb.append(getStartTimeGMT()).append('\n');          // 7
		sb.append(callLength).append('\n');                 // 8 (ms)
		sb.append(rawToCli).append('\n');                   // 9 (phone number)
		sb.append(getEncodedNotes()).append('\n');          // 10
		sb.append(archived ? "1" : "0").append('\n');       // 11
		sb.append(currentCall ? "1" : "0").append('\n');    // 12
		sb.append(tagged ? "1" : "0").append('\n');         // 13
		sb.append(attributes).append('\n');                 // 14
		sb.append(startDateTime == null ? 0L : startDateTime.getTime()).append('\n'); // 15
		sb.append(recorderID).append('\n');                 // 16
		sb.append(audioEncoding).append('\n');              // 17
		sb.append(checksum).append('\n');                   // 18
		sb.append(agentName).append('\n');                  // 19
		sb.append(labels).append('\n');                     // 20
		sb.append(toExtension).append('\n');                // 21
		sb.append(fromExtension).append('\n');              // 22
		sb.append(rawToCli).append('\n');                   // 23
		sb.append(rawFromCli).append('\n');                 // 24
		sb.append(mapToCli).append('\n');                   // 25
		sb.append(mapFromCli).append('\n');                 // 26
		sb.append(dtmfDigits);                              // 27
		return sb.toString();
	}

	/**
	 * @return the fields that are matched against SMDR records, for logging
	 */
	public String toSmdrString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Recording [channel=").append(channelNumber);
		sb.append(", start=").append(getStartDate()).append(' ').append(getStartTime());
		sb.append(", direction=").append(callDirection);
		sb.append(", current=").append(currentCall);
		sb.append(", fromExtension=").append(fromExtension);
		sb.append(", toExtension=").append(toExtension);
		sb.append(", rawFromCli=").append(rawFromCli);
		sb.append(", rawToCli=").append(rawToCli);
		sb.append(", mapFromCli=").append(mapFromCli);
		sb.append(", mapToCli=").append(mapToCli);
		sb.append(", agentName=").append(agentName);
		sb.append("]");
		return sb.toString();
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Recording [dbKey=").append(dbKey);
		sb.append(", fileName=").append(fileName);
		sb.append(", recorderID=").append(recorderID);
		sb.append(", channel=").append(channelNumber);
		sb.append(", start=").append(getStartDate()).append(' ').append(getStartTime());
		sb.append(", length=").append(callLength);
		sb.append(", direction=").append(callDirection);
		sb.append(", encoding=").append(audioEncoding);
		sb.append(", archived=").append(archived);
		sb.append(", tagged=").append(tagged);
		sb.append(", current=").append(currentCall);
		sb.append(", attributes=").append(attributes);
		sb.append("]");
		return sb.toString();
	}
}
