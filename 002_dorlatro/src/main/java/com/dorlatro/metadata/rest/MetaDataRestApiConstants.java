/*
 * Holds the metadata REST API's shared string vocabulary: URL templates for routing, link hrefs,
 * relation names, property keys, enum value names and search aliases. Path pieces are built from
 * one another, so changing a base piece such as the sessions segment or the version changes every
 * path, href and template derived from it. A static map, filled once when the class loads,
 * translates short search aliases into relation-qualified property names.
 */
package com.dorlatro.metadata.rest;

import com.dorlatro.metadata.CaptureEndReason;
import com.dorlatro.metadata.DataType;
import com.dorlatro.metadata.SessionEndReason;
import com.dorlatro.rest.RestApiConstants;

import java.util.HashMap;
import java.util.Map;

public class MetaDataRestApiConstants
extends RestApiConstants
{
	/**
	 * The version segment used in every versioned path and href; "latest" is accepted as the other
	 * value in the routing template.
	 */
	public static final String	API_VERSION	= "1";
	public static final String	API_LATEST	= "latest";
	
	public static final String TOKEN_SESSION_ID = "sid";
	public static final String TOKEN_PARTICIPANT_ID = "pid";
	public static final String TOKEN_CAPTURE_ID = "cid";
	public static final String TOKEN_DATA_TAG_ID = "did";
	
	public static final String PATH_CONTEXT = "/metadata";
	public static final String PATH_BASE = "/rest/api";
	/**
	 * A JAX-RS template with a regex variable, so one route matches both "/rest/api/1" and
	 * "/rest/api/latest".
	 */
	public static final String PATH_API = "/rest/api/{v: " + API_VERSION + "|" + API_LATEST + "}";
	/**
	 * Used by the client and by every href, so links always name version 1 and never "latest".
	 */
	public static final String PATH_API_VERSION = "/rest/api/" + API_VERSION;
	public static final String PATH_API_LATEST = "/rest/api/" + API_LATEST;
	
	/**
	 * Resource segments have no leading slash; callers join them to the API base with "/", as the
	 * client does.
	 */
	public static final String PATH_SESSIONS = "sessions";
	/**
	 * Each nested path starts from this one, so every child resource sits under a session: e.g. a
	 * capture becomes "sessions/{sid}/captures/{cid}".
	 */
	public static final String PATH_SESSION = PATH_SESSIONS + "/{" + TOKEN_SESSION_ID + "}";
	public static final String PATH_PARTICIPANTS = PATH_SESSION + "/" + "participants";
	public static final String PATH_PARTICIPANT = PATH_SESSION + "/" + "participants" + "/{" + TOKEN_PARTICIPANT_ID + "}";
	public static final String PATH_CAPTURES = PATH_SESSION + "/" + "captures";
	public static final String PATH_CAPTURE = PATH_SESSION + "/" + "captures" + "/{" + TOKEN_CAPTURE_ID + "}";
	public static final String PATH_DATA_TAGS = PATH_SESSION + "/" + "data-tags";
	public static final String PATH_DATA_TAG = PATH_SESSION + "/" + "data-tags" + "/{" + TOKEN_DATA_TAG_ID + "}";
	
	/**
	 * Href templates still contain their "{...}" tokens, e.g. HREF_DATA_TAG is
	 * "/rest/api/1/sessions/{sid}/data-tags/{did}"; the ids must be filled in before use.
	 */
	public static final String HREF_SESSIONS = PATH_API_VERSION + "/" + PATH_SESSIONS;
	public static final String HREF_SESSION = PATH_API_VERSION + "/" + PATH_SESSION;
	public static final String HREF_PARTICIPANTS = PATH_API_VERSION + "/" + PATH_PARTICIPANTS;
	public static final String HREF_PARTICIPANT = PATH_API_VERSION + "/" + PATH_PARTICIPANT;
	public static final String HREF_CAPTURES = PATH_API_VERSION + "/" + PATH_CAPTURES;
	public static final String HREF_CAPTURE = PATH_API_VERSION + "/" + PATH_CAPTURE;
	public static final String HREF_DATA_TAGS = PATH_API_VERSION + "/" + PATH_DATA_TAGS;
	public static final String HREF_DATA_TAG = PATH_API_VERSION + "/" + PATH_DATA_TAG;
	
	/**
	 * Relation names prefix the search alias targets; the data tag relation is "dataTags", which
	 * is not the same as the "data-tags" path segment.
	 */
	public static final String REL_PARTICIPANT_SET = "participants";
	public static final String REL_CAPTURE_SET = "captures";
	public static final String REL_DATA_TAG_SET = "dataTags";
	
	/**
	 * The resource factories match map keys against these names to pick which entity field a value
	 * fills, so a renamed key is silently skipped.
	 */
	public static final String PROP_ID = "id";
	public static final String PROP_VERSION = "version";
	public static final String PROP_SESSION_ID = "sessionId";
	public static final String PROP_GROUP_ID = "groupId";
	public static final String PROP_SOURCE_ID = "sourceId";
	public static final String PROP_START_DATE_TIME = "startDateTime";
	public static final String PROP_END_DATE_TIME = "endDateTime";
	public static final String PROP_JOIN_DATE_TIME = "joinDateTime";
	public static final String PROP_LEAVE_DATE_TIME = "leaveDateTime";
	public static final String PROP_TAG_DATE_TIME = "tagDateTime";
	public static final String PROP_DURATION = "duration";
	/**
	 * The wire name for the ordinal is "ordinalPosition", not "ordinal".
	 */
	public static final String PROP_ORDINAL = "ordinalPosition";
	public static final String PROP_END_REASON = "endReason";
	public static final String PROP_ADDRESS = "address";
	public static final String PROP_DISPLAY_NAME = "displayName";
	public static final String PROP_DATA = "data";
	public static final String PROP_DATA_TYPE = "dataType";
	public static final String PROP_UNICAST = "unicast";
	public static final String PROP_MULTICAST = "multicast";
	public static final String PROP_BROADCAST = "broadcast";
	public static final String PROP_EMERGENCY = "emergency";
	public static final String PROP_LOCKED = "locked";
	public static final String PROP_ORIGINATOR = "originator";
	public static final String PROP_ASSERTED = "asserted";
	
	/**
	 * Enum names are used so that the factories' valueOf calls accept these strings. The roll-over
	 * reason comes from the capture enum; the other end reasons come from the session enum.
	 */
	public static final String VALUE_END_REASON_NORMAL = SessionEndReason.NORMAL.name();
	public static final String VALUE_END_REASON_ALL_BUSY = SessionEndReason.ALL_BUSY.name();
	public static final String VALUE_END_REASON_UNKNOWN_SERVICE = SessionEndReason.UNKNOWN_SERVICE.name();
	public static final String VALUE_END_REASON_INTERNAL_ERROR = SessionEndReason.INTERNAL_ERROR.name();
	public static final String VALUE_END_REASON_TERMINATED = SessionEndReason.TERMINATED.name();
	public static final String VALUE_END_REASON_ABANDONED = SessionEndReason.ABANDONED.name();
	public static final String VALUE_END_REASON_ROLL_OVER = CaptureEndReason.ROLL_OVER.name();
	
	/**
	 * Valid strings for the data tag's data type property; they are the DataType enum names, so
	 * valueOf maps them back.
	 */
	public static final String VALUE_DATA_TYPE_NOTE = DataType.NOTE.name();
	public static final String VALUE_DATA_TYPE_TELEPHONE_EVENT = DataType.TELEPHONE_EVENT.name();
	public static final String VALUE_DATA_TYPE_GPS_NMEA = DataType.GPS_NMEA.name();
	public static final String VALUE_DATA_TYPE_KEY_VALUE_PAIR = DataType.KEY_VALUE_PAIR.name();
	
	/**
	 * Each alias is a one-letter relation prefix plus a property name; SEARCH_AlIASES maps most of
	 * them to full relation paths.
	 */
	public static final String ALIAS_PARTICIPANTS = "p";
	public static final String ALIAS_PARTICIPANTS_ID = "p.id";
	public static final String ALIAS_PARTICIPANTS_VERSION = "p.version";
	public static final String ALIAS_PARTICIPANTS_JOIN_DATE_TIME = "p.joinDateTime";
	public static final String ALIAS_PARTICIPANTS_LEAVE_DATE_TIME = "p.leaveDateTime";
	public static final String ALIAS_PARTICIPANTS_DURATION = "p.duration";
	public static final String ALIAS_PARTICIPANTS_ADDRESS = "p.address";
	public static final String ALIAS_PARTICIPANTS_DISPLAY_NAME = "p.displayName";
	public static final String ALIAS_PARTICIPANTS_ORIGINATOR = "p.originator";
	public static final String ALIAS_PARTICIPANTS_ASSERTED = "p.asserted";
	
	public static final String ALIAS_CAPTURES = "c";
	public static final String ALIAS_CAPTURES_ID = "c.id";
	public static final String ALIAS_CAPTURES_VERSION = "c.version";
	public static final String ALIAS_CAPTURES_SOURCE_ID = "c.sourceId";
	public static final String ALIAS_CAPTURES_ORDINAL = "c.ordinalPosition";
	public static final String ALIAS_CAPTURES_START_DATE_TIME = "c.startDateTime";
	public static final String ALIAS_CAPTURES_END_DATE_TIME = "c.endDateTime";
	public static final String ALIAS_CAPTURES_DURATION = "c.duration";
	public static final String ALIAS_CAPTURES_END_REASON = "c.endReason";
	
	/**
	 * These note tag aliases have no entries in SEARCH_AlIASES, so looking them up there returns
	 * null.
	 */
	public static final String ALIAS_NOTE_TAGS = "n";
	public static final String ALIAS_NOTE_TAGS_ID = "n.id";
	public static final String ALIAS_NOTE_TAGS_VERSION = "n.version";
	public static final String ALIAS_NOTE_TAGS_TAG_DATE_TIME = "n.tagDateTime";
	
	public static final String ALIAS_DATA_TAGS = "d";
	public static final String ALIAS_DATA_TAGS_ID = "d.id";
	public static final String ALIAS_DATA_TAGS_VERSION = "d.version";
	public static final String ALIAS_DATA_TAGS_TAG_DATE_TIME = "d.tagDateTime";
	public static final String ALIAS_DATA_TAGS_DATA_TYPE = "d.dataType";
	public static final String ALIAS_DATA_TAGS_DATA = "d.data";

	/**
	 * The keys are short aliases and the values are "relation.property" paths. The map is a plain
	 * HashMap filled only by the static block below.
	 */
	public static final Map<String, String> SEARCH_AlIASES = new HashMap<String, String>();

	static {
		// The participant aliases map to the "participants" relation, e.g. "p.displayName" becomes
		// "participants.displayName".
		SEARCH_AlIASES.put(ALIAS_PARTICIPANTS_ID, REL_PARTICIPANT_SET + "." + PROP_ID);
		SEARCH_AlIASES.put(ALIAS_PARTICIPANTS_VERSION, REL_PARTICIPANT_SET + "." + PROP_VERSION);
		SEARCH_AlIASES.put(ALIAS_PARTICIPANTS_JOIN_DATE_TIME, REL_PARTICIPANT_SET + "." + PROP_JOIN_DATE_TIME);
		SEARCH_AlIASES.put(ALIAS_PARTICIPANTS_LEAVE_DATE_TIME, REL_PARTICIPANT_SET + "." + PROP_LEAVE_DATE_TIME);
		SEARCH_AlIASES.put(ALIAS_PARTICIPANTS_DURATION, REL_PARTICIPANT_SET + "." + PROP_DURATION);
		SEARCH_AlIASES.put(ALIAS_PARTICIPANTS_ADDRESS, REL_PARTICIPANT_SET + "." + PROP_ADDRESS);
		SEARCH_AlIASES.put(ALIAS_PARTICIPANTS_DISPLAY_NAME, REL_PARTICIPANT_SET + "." + PROP_DISPLAY_NAME);
		SEARCH_AlIASES.put(ALIAS_PARTICIPANTS_ORIGINATOR, REL_PARTICIPANT_SET + "." + PROP_ORIGINATOR);
		SEARCH_AlIASES.put(ALIAS_PARTICIPANTS_ASSERTED, REL_PARTICIPANT_SET + "." + PROP_ASSERTED);

		// The capture aliases map to "captures", e.g. "c.ordinalPosition" becomes
		// "captures.ordinalPosition".
		SEARCH_AlIASES.put(ALIAS_CAPTURES_ID, REL_CAPTURE_SET + "." + PROP_ID);
		SEARCH_AlIASES.put(ALIAS_CAPTURES_VERSION, REL_CAPTURE_SET + "." + PROP_VERSION);
		SEARCH_AlIASES.put(ALIAS_CAPTURES_SOURCE_ID, REL_CAPTURE_SET + "." + PROP_SOURCE_ID);
		SEARCH_AlIASES.put(ALIAS_CAPTURES_ORDINAL, REL_CAPTURE_SET + "." + PROP_ORDINAL);
		SEARCH_AlIASES.put(ALIAS_CAPTURES_START_DATE_TIME, REL_CAPTURE_SET + "." + PROP_START_DATE_TIME);
		SEARCH_AlIASES.put(ALIAS_CAPTURES_END_DATE_TIME, REL_CAPTURE_SET + "." + PROP_END_DATE_TIME);
		SEARCH_AlIASES.put(ALIAS_CAPTURES_DURATION, REL_CAPTURE_SET + "." + PROP_DURATION);
		SEARCH_AlIASES.put(ALIAS_CAPTURES_END_REASON, REL_CAPTURE_SET + "." + PROP_END_REASON);

		// The data tag aliases map to "dataTags", e.g. "d.dataType" becomes "dataTags.dataType".
		SEARCH_AlIASES.put(ALIAS_DATA_TAGS_ID, REL_DATA_TAG_SET + "." + PROP_ID);
		SEARCH_AlIASES.put(ALIAS_DATA_TAGS_VERSION, REL_DATA_TAG_SET + "." + PROP_VERSION);
		SEARCH_AlIASES.put(ALIAS_DATA_TAGS_TAG_DATE_TIME, REL_DATA_TAG_SET + "." + PROP_TAG_DATE_TIME);
		SEARCH_AlIASES.put(ALIAS_DATA_TAGS_DATA_TYPE, REL_DATA_TAG_SET + "." + PROP_DATA_TYPE);
		SEARCH_AlIASES.put(ALIAS_DATA_TAGS_DATA, REL_DATA_TAG_SET + "." + PROP_DATA);
	}
}
