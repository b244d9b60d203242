package com.talnetix.base.search;

import com.talnetix.app.bom.AuthorisedExtensionsSet;
import com.talnetix.app.bom.ExtensionRange;
import com.talnetix.base.util.DBCodec;
import com.talnetix.base.util.DateTimeFormatter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The filters of a recordings search, turned into the query text of the two recording databases:
 * SQL for the "Recording" table of the media databases (getSQLQuery, getSQLWhereClause) and JPQL
 * for the RecordingMetaData entity of the system database (getJPQLQuery, getJPQLWhereClause).
 * <p>
 * Each filter has an enabled flag and a value; a value is kept when its filter is switched off, so
 * a search dialog can show it again. Dates are held in database form ("yyyy-MM-dd"), times as
 * "HH:mm:ss", call lengths in milliseconds.
 * <p>
 * Results are ordered newest first (start date, start time, channel). A follow-on query pages from
 * a given recording: back in time it takes the older recordings, otherwise the newer ones.
 * <p>
 * The callers hand the query text to the databases as it is, so the values are written into it as
 * literals: text values are quoted with embedded quotes doubled, numbers are parsed first.
 */
public class SearchCriteria implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String TABLE_NAME = "Recording"; //$NON-NLS-1$
	private static final String ENTITY_NAME = "RecordingMetaData"; //$NON-NLS-1$

	// number of recordings to return, 0 for all
	private int recordCnt;

	// date and time
	private boolean dateTimeContinuous;
	private boolean dateFilterEnabled;
	private String fromDate;
	private String toDate;
	private boolean timeFilterEnabled;
	private String fromTime;
	private String toTime;

	private boolean numberFilterEnabled;
	private String number;
	private boolean extensionFilterEnabled;
	private String extension;
	private boolean channelFilterEnabled;
	private String channel;
	private boolean taggedFilterEnabled;
	private String tagged;
	private boolean archivedFilterEnabled;
	private String archived;
	private boolean callDirectionFilterEnabled;
	private String callDirection;
	private boolean agentNameFilterEnabled;
	private String agentName;
	private boolean callDurationFilterEnabled;
	private String minCallDuration;
	private String maxCallDuration;
	// plain text path prefix
	private boolean fileNameFilterEnabled;
	private String fileName;
	// in DBCodec encoded form, without the leading byte order mark
	private boolean noteKeywordFilterEnabled;
	private String noteKeyword;
	private boolean authorisedExtensionsFilterEnabled;
	private AuthorisedExtensionsSet authorisedExtensions;

	// follow-on query
	private boolean followOnQuery;
	private String followOnDate;
	private String followOnTime;
	private short followOnChannel;
	private boolean backInTime = true;

	/**
	 * Criteria without filters that return every recording.
	 */
	public SearchCriteria() {
		this(0);
	}

	/**
	 * @param recordCnt the number of recordings to return, 0 for all
	 */
	public SearchCriteria(int recordCnt) {
		this.recordCnt = recordCnt;
	}

	/**
	 * Copy constructor.
	 */
	public SearchCriteria(SearchCriteria sc) {
		recordCnt = sc.recordCnt;
		dateTimeContinuous = sc.dateTimeContinuous;
		dateFilterEnabled = sc.dateFilterEnabled;
		fromDate = sc.fromDate;
		toDate = sc.toDate;
		timeFilterEnabled = sc.timeFilterEnabled;
		fromTime = sc.fromTime;
		toTime = sc.toTime;
		numberFilterEnabled = sc.numberFilterEnabled;
		number = sc.number;
		extensionFilterEnabled = sc.extensionFilterEnabled;
		extension = sc.extension;
		channelFilterEnabled = sc.channelFilterEnabled;
		channel = sc.channel;
		taggedFilterEnabled = sc.taggedFilterEnabled;
		tagged = sc.tagged;
		archivedFilterEnabled = sc.archivedFilterEnabled;
		archived = sc.archived;
		callDirectionFilterEnabled = sc.callDirectionFilterEnabled;
		callDirection = sc.callDirection;
		agentNameFilterEnabled = sc.agentNameFilterEnabled;
		agentName = sc.agentName;
		callDurationFilterEnabled = sc.callDurationFilterEnabled;
		minCallDuration = sc.minCallDuration;
		maxCallDuration = sc.maxCallDuration;
		fileNameFilterEnabled = sc.fileNameFilterEnabled;
		fileName = sc.fileName;
		noteKeywordFilterEnabled = sc.noteKeywordFilterEnabled;
		noteKeyword = sc.noteKeyword;
		authorisedExtensionsFilterEnabled = sc.authorisedExtensionsFilterEnabled;
		authorisedExtensions = (sc.authorisedExtensions == null) ? null : new AuthorisedExtensionsSet(sc.authorisedExtensions);
		followOnQuery = sc.followOnQuery;
		followOnDate = sc.followOnDate;
		followOnTime = sc.followOnTime;
		followOnChannel = sc.followOnChannel;
		backInTime = sc.backInTime;
	}

	//==================================================================
	// Filters
	//==================================================================

	public int getRecordCnt() {
		return recordCnt;
	}

	public void setRecordCnt(int recordCnt) {
		this.recordCnt = recordCnt;
	}

	/**
	 * Sets the date and time filters. With continuous false the date filter keeps the days from
	 * fromDate to toDate and the time filter keeps the times of day from fromTime to toTime (on
	 * any day). With continuous true, and both filters on, the recordings from fromDate fromTime to
	 * toDate toTime are kept. Any bound may be null for an open range.
	 *
	 * @param fromDate "yyyy-MM-dd" or "yyyy.MM.dd"
	 * @param fromTime "HH:mm:ss"
	 */
	public void setDateTimeRange(boolean continuous, boolean dateEnabled, String fromDate, String toDate,
			boolean timeEnabled, String fromTime, String toTime) {
		this.dateTimeContinuous = continuous;
		this.dateFilterEnabled = dateEnabled;
		this.fromDate = toDBDate(fromDate);
		this.toDate = toDBDate(toDate);
		this.timeFilterEnabled = timeEnabled;
		this.fromTime = fromTime;
		this.toTime = toTime;
	}

	/**
	 * Keeps the recordings of one day.
	 *
	 * @param printableDate the day in the printable date format of the current language, as shown
	 *            in the playback tree
	 */
	public void setDateRange(String printableDate) {
		Date d;
		try {
			d = DateTimeFormatter.getPrintableDateFormat().parse(printableDate);
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException("Not a date: " + printableDate); //$NON-NLS-1$
		}
		String date = DateTimeFormatter.getDBDate(d, false);
		setDateTimeRange(false, true, date, date, false, null, null);
	}

	public boolean isDateFilterEnabled() {
		return dateFilterEnabled;
	}

	/**
	 * @return the first day, "yyyy-MM-dd", or null
	 */
	public String getFromDate() {
		return fromDate;
	}

	/**
	 * @return the last day, "yyyy-MM-dd", or null
	 */
	public String getToDate() {
		return toDate;
	}

	public boolean isTimeFilterEnabled() {
		return timeFilterEnabled;
	}

	public String getFromTime() {
		return fromTime;
	}

	public String getToTime() {
		return toTime;
	}

	/**
	 * Keeps the recordings whose raw or mapped calling or called number contains the number.
	 */
	public void setNumber(boolean enabled, String number) {
		this.numberFilterEnabled = enabled;
		this.number = number;
	}

	public boolean isNumberFilterEnabled() {
		return numberFilterEnabled;
	}

	public String getNumber() {
		return number;
	}

	/**
	 * Keeps the recordings from or to the extension.
	 */
	public void setExtension(boolean enabled, String extension) {
		this.extensionFilterEnabled = enabled;
		this.extension = extension;
	}

	public boolean isExtensionFilterEnabled() {
		return extensionFilterEnabled;
	}

	public String getExtension() {
		return extension;
	}

	public void setChannel(boolean enabled, String channel) {
		this.channelFilterEnabled = enabled;
		this.channel = channel;
	}

	public void setChannel(boolean enabled, int channel) {
		setChannel(enabled, String.valueOf(channel));
	}

	public boolean isChannelFilterEnabled() {
		return channelFilterEnabled;
	}

	public String getChannel() {
		return channel;
	}

	/**
	 * @param tagged "1" for the tagged recordings, "0" for the others
	 */
	public void setTagged(boolean enabled, String tagged) {
		this.taggedFilterEnabled = enabled;
		this.tagged = tagged;
	}

	public boolean isTaggedFilterEnabled() {
		return taggedFilterEnabled;
	}

	public String getTagged() {
		return tagged;
	}

	/**
	 * @return true if only tagged recordings are searched
	 */
	public boolean isTaggedSearch() {
		return taggedFilterEnabled && "1".equals(tagged); //$NON-NLS-1$
	}

	/**
	 * @param archived "1" for the archived recordings, "0" for the others
	 */
	public void setArchived(boolean enabled, String archived) {
		this.archivedFilterEnabled = enabled;
		this.archived = archived;
	}

	/**
	 * @param callDirection a CallDirection code
	 */
	public void setCallDirection(boolean enabled, String callDirection) {
		this.callDirectionFilterEnabled = enabled;
		this.callDirection = callDirection;
	}

	public boolean isCallDirectionFilterEnabled() {
		return callDirectionFilterEnabled;
	}

	public String getCallDirection() {
		return callDirection;
	}

	public void setAgentName(boolean enabled, String agentName) {
		this.agentNameFilterEnabled = enabled;
		this.agentName = agentName;
	}

	/**
	 * @param min the shortest call length in milliseconds, or null
	 * @param max the longest call length in milliseconds, or null
	 */
	public void setCallDurationRange(boolean enabled, String min, String max) {
		this.callDurationFilterEnabled = enabled;
		this.minCallDuration = min;
		this.maxCallDuration = max;
	}

	/**
	 * Keeps the recordings whose file lies below the folder.
	 *
	 * @param fileName the folder path, plain or DBCodec encoded
	 */
	public void setFileName(boolean enabled, String fileName) {
		this.fileNameFilterEnabled = enabled;
		this.fileName = DBCodec.decode(fileName);
	}

	public boolean isFileNameFilterEnabled() {
		return fileNameFilterEnabled;
	}

	/**
	 * @return the folder path in plain text
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Keeps the recordings whose notes contain the keyword.
	 *
	 * @param noteKeyword the keyword in DBCodec encoded form without the byte order mark, as the
	 *            stored notes contain it
	 */
	public void setNoteKeyword(boolean enabled, String noteKeyword) {
		this.noteKeywordFilterEnabled = enabled;
		this.noteKeyword = noteKeyword;
	}

	public boolean isNoteKeywordFilterEnabled() {
		return noteKeywordFilterEnabled;
	}

	public String getNoteKeyword() {
		return noteKeyword;
	}

	/**
	 * Keeps the recordings the set authorises.
	 */
	public void setAuthorisedExtensions(boolean enabled, AuthorisedExtensionsSet authorisedExtensions) {
		this.authorisedExtensionsFilterEnabled = enabled;
		this.authorisedExtensions = authorisedExtensions;
	}

	//==================================================================
	// Follow-on queries
	//==================================================================

	/**
	 * Pages on from the recording with the given start and channel.
	 *
	 * @param date the start date of that recording, "yyyy-MM-dd"
	 * @param time its start time, "HH:mm:ss"
	 * @param channel its channel number
	 * @param backInTime true for the older recordings, false for the newer ones
	 */
	public void setFollowOnQuery(String date, String time, short channel, boolean backInTime) {
		this.followOnQuery = true;
		this.followOnDate = toDBDate(date);
		this.followOnTime = time;
		this.followOnChannel = channel;
		this.backInTime = backInTime;
	}

	public void clearFollowOnQuery() {
		followOnQuery = false;
		followOnDate = null;
		followOnTime = null;
		followOnChannel = 0;
		backInTime = true;
	}

	public boolean isFollowonQuery() {
		return followOnQuery;
	}

	/**
	 * @return false for a follow-on query to newer recordings, true otherwise
	 */
	public boolean isBackInTime() {
		return backInTime;
	}

	//==================================================================
	// SQL (media databases)
	//==================================================================

	/**
	 * @param legacy true for a database of the old layout (no extension and CLI columns, a single
	 *            phoneNumber column and channel numbers counted from 0)
	 * @return the query for the matching recordings, newest first, limited to the record count
	 */
	public String getSQLQuery(boolean legacy) {
		String newestFirst = " ORDER BY startDate DESC, startTime DESC, channelNumber DESC"; //$NON-NLS-1$
		StringBuffer sql = new StringBuffer();
		if (followOnQuery && !backInTime) {
			// The newer recordings next to the follow-on one are the oldest of those newer than it.
			sql.append("SELECT * FROM (SELECT * FROM ").append(TABLE_NAME); //$NON-NLS-1$
			sql.append(getSQLWhereClause(legacy));
			sql.append(" ORDER BY startDate ASC, startTime ASC, channelNumber ASC"); //$NON-NLS-1$
			appendLimit(sql);
			sql.append(")").append(newestFirst); //$NON-NLS-1$
		} else {
			sql.append("SELECT * FROM ").append(TABLE_NAME); //$NON-NLS-1$
			sql.append(getSQLWhereClause(legacy));
			sql.append(newestFirst);
			appendLimit(sql);
		}
		sql.append(";"); //$NON-NLS-1$
		return sql.toString();
	}

	private void appendLimit(StringBuffer sql) {
		if (recordCnt > 0) {
			sql.append(" LIMIT ").append(recordCnt); //$NON-NLS-1$
		}
	}

	/**
	 * @return " WHERE ..." with all enabled filters, or "" if there are none
	 */
	public String getSQLWhereClause(boolean legacy) {
		List<String> c = new ArrayList<String>();

		if (dateFilterEnabled && timeFilterEnabled && dateTimeContinuous) {
			Date from = DateTimeFormatter.getDate(fromDate, fromTime);
			Date to = DateTimeFormatter.getDate(toDate, toTime);
			if (from != null) {
				c.add("startDateTime >= " + from.getTime()); //$NON-NLS-1$
			}
			if (to != null) {
				c.add("startDateTime <= " + to.getTime()); //$NON-NLS-1$
			}
		} else {
			if (dateFilterEnabled) {
				addRange(c, "startDate", quote(fromDate), quote(toDate)); //$NON-NLS-1$
			}
			if (timeFilterEnabled) {
				addRange(c, "startTime", quote(fromTime), quote(toTime)); //$NON-NLS-1$
			}
		}
		if (numberFilterEnabled && number != null) {
			String like = quote("%" + number.trim() + "%"); //$NON-NLS-1$ //$NON-NLS-2$
			if (legacy) {
				c.add("phoneNumber LIKE " + like); //$NON-NLS-1$
			} else {
				c.add("(rawToCli LIKE " + like + " OR rawFromCli LIKE " + like //$NON-NLS-1$ //$NON-NLS-2$
						+ " OR mapToCli LIKE " + like + " OR mapFromCli LIKE " + like + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
		if (extensionFilterEnabled && extension != null) {
			if (legacy) {
				c.add("channelNumber = " + (Integer.parseInt(extension.trim()) - 1)); //$NON-NLS-1$
			} else {
				String ext = quote(extension.trim());
				c.add("(toExtension = " + ext + " OR fromExtension = " + ext + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
		if (channelFilterEnabled && channel != null) {
			c.add("channelNumber = " + (Integer.parseInt(channel.trim()) - (legacy ? 1 : 0))); //$NON-NLS-1$
		}
		if (taggedFilterEnabled && tagged != null) {
			c.add("tagged = " + flag(tagged)); //$NON-NLS-1$
		}
		if (archivedFilterEnabled && archived != null) {
			c.add("archived = " + flag(archived)); //$NON-NLS-1$
		}
		if (callDirectionFilterEnabled && callDirection != null) {
			c.add("callDirection = " + Integer.parseInt(callDirection.trim())); //$NON-NLS-1$
		}
		if (agentNameFilterEnabled && agentName != null) {
			c.add("agentName = " + quote(agentName)); //$NON-NLS-1$
		}
		if (callDurationFilterEnabled) {
			addRange(c, "callLength", number(minCallDuration), number(maxCallDuration)); //$NON-NLS-1$
		}
		if (fileNameFilterEnabled && fileName != null) {
			c.add("originalFileName LIKE " + quote(DBCodec.encode(fileName) + "%")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (noteKeywordFilterEnabled && noteKeyword != null) {
			c.add("notes LIKE " + quote("%" + noteKeyword + "%")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		if (authorisedExtensionsFilterEnabled && authorisedExtensions != null) {
			if (legacy) {
				// old databases know the extension only as the channel number counted from 1
				addAuthorisedExtensions(c, "(channelNumber + 1)", null); //$NON-NLS-1$
			} else {
				addAuthorisedExtensions(c, "toExtension", "fromExtension"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		if (followOnQuery) {
			short followOnChannelInDb = legacy ? (short) (followOnChannel - 1) : followOnChannel;
			addFollowOn(c, "startDate", quote(followOnDate), "startTime", quote(followOnTime), //$NON-NLS-1$ //$NON-NLS-2$
					"channelNumber", followOnChannelInDb); //$NON-NLS-1$
		}
		return toWhereClause(c);
	}

	//==================================================================
	// JPQL (system database)
	//==================================================================

	/**
	 * @return the query for the matching RecordingMetaData entities, newest first; the caller
	 *         applies the record count
	 */
	public String getJPQLQuery() {
		return "SELECT r FROM " + ENTITY_NAME + " AS r" + getJPQLWhereClause() //$NON-NLS-1$ //$NON-NLS-2$
				+ " ORDER BY r.startDate DESC, r.startTime DESC, r.channelNumber DESC"; //$NON-NLS-1$
	}

	/**
	 * @return " WHERE ..." over the entity alias r with all enabled filters, or "" if there are
	 *         none
	 */
	public String getJPQLWhereClause() {
		List<String> c = new ArrayList<String>();

		if (dateFilterEnabled && timeFilterEnabled && dateTimeContinuous) {
			addRange(c, "r.startDateTime", timestamp(fromDate, fromTime), timestamp(toDate, toTime)); //$NON-NLS-1$
		} else {
			if (dateFilterEnabled) {
				addRange(c, "r.startDate", dateLiteral(fromDate), dateLiteral(toDate)); //$NON-NLS-1$
			}
			if (timeFilterEnabled) {
				addRange(c, "r.startTime", timeLiteral(fromTime), timeLiteral(toTime)); //$NON-NLS-1$
			}
		}
		if (numberFilterEnabled && number != null) {
			String like = quote("%" + number.trim() + "%"); //$NON-NLS-1$ //$NON-NLS-2$
			c.add("(r.rawToCli LIKE " + like + " OR r.rawFromCli LIKE " + like //$NON-NLS-1$ //$NON-NLS-2$
					+ " OR r.mapToCli LIKE " + like + " OR r.mapFromCli LIKE " + like + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		if (extensionFilterEnabled && extension != null) {
			String ext = quote(extension.trim());
			c.add("(r.toExtension = " + ext + " OR r.fromExtension = " + ext + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		if (channelFilterEnabled && channel != null) {
			c.add("r.channelNumber = " + Integer.parseInt(channel.trim())); //$NON-NLS-1$
		}
		if (taggedFilterEnabled && tagged != null) {
			c.add("r.tagged = " + ("1".equals(flag(tagged)) ? "true" : "false")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		if (archivedFilterEnabled && archived != null) {
			c.add("r.archived = " + ("1".equals(flag(archived)) ? "true" : "false")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		if (callDirectionFilterEnabled && callDirection != null) {
			c.add("r.callDirection = " + Integer.parseInt(callDirection.trim())); //$NON-NLS-1$
		}
		if (agentNameFilterEnabled && agentName != null) {
			c.add("r.agentName = " + quote(agentName)); //$NON-NLS-1$
		}
		if (callDurationFilterEnabled) {
			addRange(c, "r.duration", number(minCallDuration), number(maxCallDuration)); //$NON-NLS-1$
		}
		if (fileNameFilterEnabled && fileName != null) {
			c.add("r.fileName LIKE " + quote(fileName + "%")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (noteKeywordFilterEnabled && noteKeyword != null) {
			c.add("r.notes LIKE " + quote("%" + noteKeyword + "%")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		if (authorisedExtensionsFilterEnabled && authorisedExtensions != null) {
			addAuthorisedExtensions(c, "r.toExtension", "r.fromExtension"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (followOnQuery) {
			addFollowOn(c, "r.startDate", dateLiteral(followOnDate), "r.startTime", timeLiteral(followOnTime), //$NON-NLS-1$ //$NON-NLS-2$
					"r.channelNumber", followOnChannel); //$NON-NLS-1$
		}
		return toWhereClause(c);
	}

	//==================================================================
	// Clause building
	//==================================================================

	private static String toWhereClause(List<String> conditions) {
		if (conditions.isEmpty()) {
			return ""; //$NON-NLS-1$
		}
		StringBuffer sb = new StringBuffer(" WHERE "); //$NON-NLS-1$
		for (int i = 0; i < conditions.size(); i++) {
			if (i > 0) {
				sb.append(" AND "); //$NON-NLS-1$
			}
			sb.append(conditions.get(i));
		}
		return sb.toString();
	}

	/**
	 * Adds "column >= from" and "column <= to" for the bounds that are not null.
	 */
	private static void addRange(List<String> c, String column, String from, String to) {
		if (from != null) {
			c.add(column + " >= " + from); //$NON-NLS-1$
		}
		if (to != null) {
			c.add(column + " <= " + to); //$NON-NLS-1$
		}
	}

	/**
	 * Adds the condition for the recordings before (back in time) or after the follow-on one,
	 * ordered by date, time and channel.
	 */
	private void addFollowOn(List<String> c, String dateColumn, String date, String timeColumn, String time,
			String channelColumn, short channelValue) {
		String op = backInTime ? " < " : " > "; //$NON-NLS-1$ //$NON-NLS-2$
		c.add("(" + dateColumn + op + date //$NON-NLS-1$
				+ " OR (" + dateColumn + " = " + date + " AND " + timeColumn + op + time + ")" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				+ " OR (" + dateColumn + " = " + date + " AND " + timeColumn + " = " + time //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				+ " AND " + channelColumn + op + channelValue + "))"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Adds the condition for the recordings the authorised extensions set allows; see
	 * AuthorisedExtensionsSet.isAuthorized(Recording). With one extension column only that
	 * column is tested.
	 */
	private void addAuthorisedExtensions(List<String> c, String toColumn, String fromColumn) {
		int mode = authorisedExtensions.getMode();
		if (mode == AuthorisedExtensionsSet.THESE) {
			String listed = getListedCondition(toColumn);
			if (fromColumn != null) {
				listed = "(" + listed + " OR " + getListedCondition(fromColumn) + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			c.add(listed);
		} else if (mode == AuthorisedExtensionsSet.ALL_EXCEPT) {
			c.add(getNotListedCondition(toColumn));
			if (fromColumn != null) {
				c.add(getNotListedCondition(fromColumn));
			}
		}
	}

	/**
	 * @return a condition that holds when the column holds a listed extension
	 */
	private String getListedCondition(String column) {
		List<String> alternatives = new ArrayList<String>();
		for (int i = 0; i < authorisedExtensions.getExtensionCnt(); i++) {
			alternatives.add(column + " = " + quote(authorisedExtensions.getExtension(i))); //$NON-NLS-1$
		}
		for (int i = 0; i < authorisedExtensions.getExtensionRangeCnt(); i++) {
			alternatives.add(getRangeCondition(column, authorisedExtensions.getExtensionRange(i)));
		}
		if (alternatives.isEmpty()) {
			return "1 = 0"; //$NON-NLS-1$
		}
		StringBuffer sb = new StringBuffer("("); //$NON-NLS-1$
		for (int i = 0; i < alternatives.size(); i++) {
			if (i > 0) {
				sb.append(" OR "); //$NON-NLS-1$
			}
			sb.append(alternatives.get(i));
		}
		sb.append(")"); //$NON-NLS-1$
		return sb.toString();
	}

	/**
	 * @return a condition that holds when the column is empty or holds no listed extension
	 */
	private String getNotListedCondition(String column) {
		return "(" + column + " IS NULL OR NOT " + getListedCondition(column) + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Compares extensions (digits without leading zeros) by value without converting them: a
	 * longer number is larger, numbers of the same length compare as text.
	 */
	private static String getRangeCondition(String column, ExtensionRange range) {
		String from = String.valueOf(Long.parseLong(range.getFrom()));
		String to = String.valueOf(Long.parseLong(range.getTo()));
		String len = "LENGTH(" + column + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		return "((" + len + " > " + from.length() //$NON-NLS-1$ //$NON-NLS-2$
				+ " OR (" + len + " = " + from.length() + " AND " + column + " >= " + quote(from) + "))" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				+ " AND (" + len + " < " + to.length() //$NON-NLS-1$ //$NON-NLS-2$
				+ " OR (" + len + " = " + to.length() + " AND " + column + " <= " + quote(to) + ")))"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	/**
	 * @return the text as a quoted literal with embedded quotes doubled, or null for null
	 */
	private static String quote(String value) {
		if (value == null) {
			return null;
		}
		return "'" + value.replace("'", "''") + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/**
	 * @return the number as a literal, or null for null or blank text
	 */
	private static String number(String value) {
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		return String.valueOf(Long.parseLong(value.trim()));
	}

	/**
	 * @return "1" for a set flag ("1" or "true"), "0" otherwise
	 */
	private static String flag(String value) {
		String v = value.trim();
		return ("1".equals(v) || "true".equalsIgnoreCase(v)) ? "1" : "0"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	// Hibernate, the JPA provider of the system database, has no {d '...'} literals: text is cast
	private static String dateLiteral(String date) {
		return (date == null) ? null : "cast(" + quote(date) + " as date)"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static String timeLiteral(String time) {
		return (time == null) ? null : "cast(" + quote(time) + " as time)"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static String timestamp(String date, String time) {
		if (date == null || time == null) {
			return null;
		}
		return "cast(" + quote(date + " " + time) + " as timestamp)"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * @return the date in database form, "yyyy-MM-dd", or null for null or blank text
	 */
	private static String toDBDate(String date) {
		if (date == null || date.trim().length() == 0) {
			return null;
		}
		return date.trim().replace('.', '-');
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("SearchCriteria [recordCnt="); //$NON-NLS-1$
		sb.append(recordCnt);
		if (dateFilterEnabled) {
			sb.append(", date=").append(fromDate).append("..").append(toDate); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (timeFilterEnabled) {
			sb.append(", time=").append(fromTime).append("..").append(toTime); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (numberFilterEnabled) {
			sb.append(", number=").append(number); //$NON-NLS-1$
		}
		if (extensionFilterEnabled) {
			sb.append(", extension=").append(extension); //$NON-NLS-1$
		}
		if (channelFilterEnabled) {
			sb.append(", channel=").append(channel); //$NON-NLS-1$
		}
		if (taggedFilterEnabled) {
			sb.append(", tagged=").append(tagged); //$NON-NLS-1$
		}
		if (archivedFilterEnabled) {
			sb.append(", archived=").append(archived); //$NON-NLS-1$
		}
		if (callDirectionFilterEnabled) {
			sb.append(", callDirection=").append(callDirection); //$NON-NLS-1$
		}
		if (agentNameFilterEnabled) {
			sb.append(", agentName=").append(agentName); //$NON-NLS-1$
		}
		if (callDurationFilterEnabled) {
			sb.append(", callLength=").append(minCallDuration).append("..").append(maxCallDuration); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (fileNameFilterEnabled) {
			sb.append(", folder=").append(fileName); //$NON-NLS-1$
		}
		if (noteKeywordFilterEnabled) {
			sb.append(", notes=").append(DBCodec.bareBonesDecode(noteKeyword)); //$NON-NLS-1$
		}
		if (authorisedExtensionsFilterEnabled) {
			sb.append(", authorised=").append(authorisedExtensions); //$NON-NLS-1$
		}
		if (followOnQuery) {
			sb.append(", followOn=").append(followOnDate).append(' ').append(followOnTime); //$NON-NLS-1$
			sb.append(" channel ").append(followOnChannel); //$NON-NLS-1$
			sb.append(backInTime ? " back in time" : " forward in time"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		sb.append("]"); //$NON-NLS-1$
		return sb.toString();
	}
}
