/*
 * Maps recording policies between domain objects and HAL resources for the profile REST API.
 * getObject fills a RecordingPolicy from a property map holding id, version, party id regex,
 * priority, the recording-on-start and control-allowed flags, and the start, pause, cease and
 * discard codes. The getResource pair gives a single policy or a page to the generic base, with
 * templates under the recording-policies href whose {id} comes from getId.
 */
package com.dorlatro.profile.rest;

import static com.dorlatro.profile.rest.ProfileRestApiConstants.HREF_RECORDING_POLICIES;
import static com.dorlatro.profile.rest.ProfileRestApiConstants.PROP_CEASE_CODE;
import static com.dorlatro.profile.rest.ProfileRestApiConstants.PROP_CONTROL_ALLOWED;
import static com.dorlatro.profile.rest.ProfileRestApiConstants.PROP_DISCARD_CODE;
import static com.dorlatro.profile.rest.ProfileRestApiConstants.PROP_ID;
import static com.dorlatro.profile.rest.ProfileRestApiConstants.PROP_PARTY_ID_REGEX;
import static com.dorlatro.profile.rest.ProfileRestApiConstants.PROP_PAUSE_CODE;
import static com.dorlatro.profile.rest.ProfileRestApiConstants.PROP_PRIORITY;
import static com.dorlatro.profile.rest.ProfileRestApiConstants.PROP_RECORDING_ON_START;
import static com.dorlatro.profile.rest.ProfileRestApiConstants.PROP_START_CODE;
import static com.dorlatro.profile.rest.ProfileRestApiConstants.PROP_VERSION;

import com.strategicgains.hyperexpress.domain.Resource;
import com.dorlatro.profile.RecordingPolicy;
import com.dorlatro.rest.GenericHalResourceFactory;
import com.dorlatro.search.Page;

import java.util.Map;
import java.util.Set;

public class RecordingPolicyHalResourceFactory
extends GenericHalResourceFactory<RecordingPolicy>
{
	@Override
	protected String getId(RecordingPolicy t) {
		// An id of 12 becomes "12", and a null id becomes the text "null".
		return "" + t.getId();
	}

	@Override
	protected RecordingPolicy getObject(Map<String, Object> propertyMap) {
		// A null or empty map is rejected with IllegalArgumentException before any policy is
		// built.
		if (propertyMap == null || propertyMap.isEmpty()) {
			throw new IllegalArgumentException("Invalid properties map");
		}
		
		RecordingPolicy o = new RecordingPolicy();
		Set<String> kSet = propertyMap.keySet();
		// Keys come in the map's own order, so a null return for a bad id may happen before or
		// after other fields are set; either way, the partly filled policy is dropped.
		for (String k : kSet) {
			Object v = propertyMap.get(k);
			
			if (PROP_ID.compareTo(k) == 0) {
				o.setId(getAsLong(v));
				if (o.getId() == null)
					return null;
				continue;
			}
			
			if (PROP_VERSION.compareTo(k) == 0) {
				o.setVersion(getAsLong(v));
				// A version that does not convert to a long makes the whole result null.
				if (o.getVersion() == null)
					return null;
				continue;
			}
			
			if (PROP_PARTY_ID_REGEX.compareTo(k) == 0) {
				o.setPartyIdRegex(getAsString(v));
				continue;
			}
			
			if (PROP_PRIORITY.compareTo(k) == 0) {
				// The priority, flags and codes are stored exactly as their getAs helpers return
				// them, with no check that could abort the build as id and version do.
				o.setPriority(getAsInteger(v));
				continue;
			}
			
			if (PROP_RECORDING_ON_START.compareTo(k) == 0) {
				o.setRecordingOnStart(getAsBoolean(v));
				continue;
			}
			
			if (PROP_CONTROL_ALLOWED.compareTo(k) == 0) {
				o.setControlAllowed(getAsBoolean(v));
				continue;
			}
			
			// The four code properties are copied as strings without any validation here.
			if (PROP_START_CODE.compareTo(k) == 0) {
				o.setStartCode(getAsString(v));
				continue;
			}
			
			if (PROP_PAUSE_CODE.compareTo(k) == 0) {
				o.setPauseCode(getAsString(v));
				continue;
			}
			
			if (PROP_CEASE_CODE.compareTo(k) == 0) {
				o.setCeaseCode(getAsString(v));
				continue;
			}
			
			if (PROP_DISCARD_CODE.compareTo(k) == 0) {
				o.setDiscardCode(getAsString(v));
				continue;
			}
		}
		return o;
	}

	public Resource getResource(RecordingPolicy t) {
		return super.getResource(t, HREF_RECORDING_POLICIES + "/{id}");
	}
	
	public Resource getResource(Page<RecordingPolicy> tPage) {
		return super.getResource(tPage, HREF_RECORDING_POLICIES, HREF_RECORDING_POLICIES + "/{id}");
	}
}
