/*
 * Holds the constants the audit REST client and resource factories share: URL paths, the HAL
 * relation name, property keys, enum value names and search aliases. Paths are built up from
 * PATH_BASE, so PATH_API_VERSION is "/rest/api/1" and HREF_EVENTS is "/rest/api/1/events".
 * SEARCH_AlIASES maps short "d." names to the full actionDataSet property paths.
 */
package com.dorlatro.audit.rest;

import com.dorlatro.audit.AuditEventCategory;
import com.dorlatro.audit.AuditEventPriority;
import com.dorlatro.rest.RestApiConstants;

import java.util.HashMap;
import java.util.Map;

public class AuditRestApiConstants
extends RestApiConstants
{
	public static final String API_VERSION = "1";

	public static final String API_LATEST = "latest";

	public static final String PATH_CONTEXT = "/audit";

	public static final String PATH_BASE = "/rest/api";

	/**
	 * Gives the JAX-RS template "/rest/api/{v: 1|latest}", whose {v} regex matches either "1" or
	 * "latest", so one path accepts both version forms.
	 */
	public static final String PATH_API = PATH_BASE + "/{v: " + API_VERSION
		+ "|" + API_LATEST + "}";

	public static final String PATH_API_VERSION = PATH_BASE + "/"
		+ API_VERSION;

	public static final String PATH_API_LATEST = PATH_BASE + "/"
		+ API_LATEST;

	public static final String PATH_EVENTS = "events";

	/**
	 * Relative to the API path: "events/{id}", with {id} filled per event.
	 */
	public static final String PATH_EVENT = PATH_EVENTS + "/{id}";

	public static final String HREF_EVENTS = PATH_API_VERSION + "/"
		+ PATH_EVENTS;

	/**
	 * Relation under which action data is embedded in an event resource; also the prefix of every
	 * alias target below.
	 */
	public static final String REL_ACTION_DATA_SET = "actionDataSet";

	public static final String PROP_PAGE_NUMBER = "pageNumber";

	public static final String PROP_PAGES_AVAILABLE = "pagesAvailable";

	public static final String PROP_ITEMS_PER_PAGE = "itemsPerPage";

	public static final String PROP_ITEMS_AVAILABLE = "itemsAvailable";

	/**
	 * Property keys must equal the map keys exactly, since the factories match them with
	 * compareTo; id and version serve both events and action data.
	 */
	public static final String PROP_ID = "id";

	public static final String PROP_VERSION = "version";

	public static final String PROP_AUDIT_EVENT = "auditEvent";

	public static final String PROP_EVENT_DATE_TIME = "eventDateTime";

	public static final String PROP_EVENT_CATEGORY = "eventCategory";

	public static final String PROP_EVENT_PRIORITY = "eventPriority";

	public static final String PROP_EVENT_SOURCE = "eventSource";

	public static final String PROP_EVENT_ACTOR = "eventActor";

	public static final String PROP_EVENT_ACTION = "eventAction";

	public static final String PROP_ACTION_SUBJECT = "actionSubject";

	public static final String PROP_ACTION_DATA_TAG = "tag";

	public static final String PROP_ACTION_DATA_VALUE = "value";

	/**
	 * Taken from the enum's name(), so each equals a string that valueOf in the event factory
	 * accepts.
	 */
	public static final String VALUE_CATEGORY_INFO = AuditEventCategory.INFO
		.name();

	public static final String VALUE_CATEGORY_WARN = AuditEventCategory.WARN
		.name();

	public static final String VALUE_CATEGORY_ERROR = AuditEventCategory.ERROR
		.name();

	public static final String VALUE_PRIORITY_NONE = AuditEventPriority.NONE
		.name();

	public static final String VALUE_PRIORITY_LOW = AuditEventPriority.LOW
		.name();

	public static final String VALUE_PRIORITY_MEDIUM = AuditEventPriority.MEDIUM
		.name();

	public static final String VALUE_PRIORITY_HIGH = AuditEventPriority.HIGH
		.name();

	public static final String VALUE_PRIORITY_CRITICAL = AuditEventPriority.CRITICAL
		.name();

	public static final String ALIAS_ACTION_DATA = "d";
	
	/**
	 * Each alias is the prefix, a dot and a property key, e.g. ALIAS_ACTION_DATA_TAG is "d.tag".
	 */
	public static final String ALIAS_ACTION_DATA_ID = ALIAS_ACTION_DATA + "."
		+ PROP_ID;

	public static final String ALIAS_ACTION_DATA_VERSION = ALIAS_ACTION_DATA
		+ "." + PROP_VERSION;

	public static final String ALIAS_ACTION_DATA_TAG = ALIAS_ACTION_DATA + "."
		+ PROP_ACTION_DATA_TAG;

	public static final String ALIAS_ACTION_DATA_VALUE = ALIAS_ACTION_DATA
		+ "." + PROP_ACTION_DATA_VALUE;

	/**
	 * Filled once by the static block below, after all the string constants above are set.
	 */
	public static final Map<String, String> SEARCH_AlIASES =
		new HashMap<String, String>();
	
	static
	{
		// Each alias maps to the same key under the relation name, e.g. "d.tag" becomes
		// "actionDataSet.tag".
		SEARCH_AlIASES.put(ALIAS_ACTION_DATA_ID, REL_ACTION_DATA_SET + "." + PROP_ID);
		SEARCH_AlIASES.put(ALIAS_ACTION_DATA_VERSION, REL_ACTION_DATA_SET + "." + PROP_VERSION);
		SEARCH_AlIASES.put(ALIAS_ACTION_DATA_TAG, REL_ACTION_DATA_SET + "." + PROP_ACTION_DATA_TAG);
		SEARCH_AlIASES.put(ALIAS_ACTION_DATA_VALUE, REL_ACTION_DATA_SET + "." + PROP_ACTION_DATA_VALUE);
	}
}
