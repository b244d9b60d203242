/*
 * Converts SessionMetaData to and from HAL+JSON resources. Outbound, getResource writes the plain
 * fields through HyperExpress and embeds participants, captures and data tags, passing each
 * element to its own child factory. It also adds a self link built from the id. Inbound,
 * getObject(Resource) rebuilds the plain fields from the property map, then each embedded list
 * with the same child factories. A null from the property-map step aborts the whole rebuild.
 */
package com.dorlatro.metadata.rest;

import com.strategicgains.hyperexpress.HyperExpress;
import com.strategicgains.hyperexpress.builder.DefaultLinkBuilder;
import com.strategicgains.hyperexpress.builder.DefaultTokenResolver;
import com.strategicgains.hyperexpress.domain.Link;
import com.strategicgains.hyperexpress.domain.Resource;
import com.dorlatro.metadata.Capture;
import com.dorlatro.metadata.DataTag;
import com.dorlatro.metadata.Participant;
import com.dorlatro.metadata.SessionEndReason;
import com.dorlatro.metadata.SessionMetaData;
import com.dorlatro.rest.GenericHalResourceFactory;
import com.dorlatro.search.Page;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SessionMetaDataHalResourceFactory
	extends GenericHalResourceFactory<SessionMetaData> {

	@Override
	protected String getId(SessionMetaData t) {
		// Concatenation with the empty string turns a null id into the text "null" instead of
		// throwing.
		return "" + t.getId();
	}

	@Override
	protected SessionMetaData getObject(Map<String, Object> propertyMap) {
		
		// A null or empty map is rejected with an exception, while a bad single value yields null.
		// Unknown keys are ignored, so a map holding only unrecognised keys gives an empty
		// SessionMetaData.
		if (propertyMap == null || propertyMap.isEmpty()) {
			throw new IllegalArgumentException("Invalid properties map");
		}
		SessionMetaData o = new SessionMetaData();
		Set<String> kSet = propertyMap.keySet();
		for (String k : kSet) {
			Object v = propertyMap.get(k);
			// Keys match exactly, case included. An id or version that converts to null returns
			// null at once and skips the remaining keys. A map without an id key just leaves the
			// id unset.
			if ("id".compareTo(k) == 0) {
				o.setId(getAsLong(v));
				if (o.getId() == null) {
					return null;
				}
			} else
			if ("version".compareTo(k) == 0) {
				o.setVersion(getAsLong(v));
				if (o.getVersion() == null) {
					return null;
				}
			} else
			if ("sessionId".compareTo(k) == 0) {
				o.setSessionId(getAsString(v));
			} else
			if ("groupId".compareTo(k) == 0) {
				o.setGroupId(getAsString(v));
			} else
			if ("startDateTime".compareTo(k) == 0) {
				o.setStartDateTime(getAsDate(v));
			} else
			if ("endDateTime".compareTo(k) == 0) {
				o.setEndDateTime(getAsDate(v));
			} else
			if ("duration".compareTo(k) == 0) {
				o.setDuration(getAsLong(v));
			} else
			if ("endReason".compareTo(k) == 0) {
				// The end reason may arrive as the enum name, which valueOf matches exactly and
				// case-sensitively, or as the enum itself. A name that differs only in case from a
				// constant is logged and makes the whole result null.
				if (v instanceof String) {
					try {
						o.setEndReason(SessionEndReason.valueOf((String)v));
					} catch (IllegalArgumentException e) {
						logger.error("Bad value for property: " + v, e);
						return null;
					}
				} else
				if (v instanceof SessionEndReason) {
					o.setEndReason((SessionEndReason)v);
				} else {
					// A null end reason also reaches this branch.
					logger.error("Bad type for property: " + (v == null ? null : v.getClass()));
					return null;
				}
			} else
			if ("unicast".compareTo(k) == 0) {
				o.setUnicast(getAsBoolean(v));
			} else
			if ("multicast".compareTo(k) == 0) {
				o.setMulticast(getAsBoolean(v));
			} else
			if ("broadcast".compareTo(k) == 0) {
				o.setBroadcast(getAsBoolean(v));
			} else
			if ("emergency".compareTo(k) == 0) {
				o.setEmergency(getAsBoolean(v));
			} else
			if ("locked".compareTo(k) == 0) {
				o.setLocked(getAsBoolean(v));
			}
		}
		return o;
	}

	/**
	 * Created once per instance and reused for every element of the embedded lists, in both
	 * directions.
	 */
	private ParticipantHalResourceFactory participantResourceFactory = new ParticipantHalResourceFactory();
	private CaptureHalResourceFactory captureResourceFactory = new CaptureHalResourceFactory();
	private DataTagHalResourceFactory dataTagResourceFactory = new DataTagHalResourceFactory();
	
	public Resource getResource(SessionMetaData t) {
		
		return getResource(t, "/rest/api/1/sessions/{sid}");
	}

	@Override
	public Resource getResource(SessionMetaData t, String linkBaseUrl) {
		
		// The nested lists and the separate date and time fields are saved and set to null so
		// createResource does not write them as plain properties. They are restored right after,
		// so t is modified while this call runs and any other reader of the same object sees nulls
		// meanwhile.
		List<Participant> pList = t.getParticipants();
		List<Capture> cList = t.getCaptures();
		List<DataTag> dList = t.getDataTags();
		Date sd = t.getStartDate();
		Date st = t.getStartTime();
		Date ed = t.getEndDate();
		Date et = t.getEndTime();
		t.setParticipants(null);
		t.setCaptures(null);
		t.setDataTags(null);
		t.setStartDate(null);
		t.setStartTime(null);
		t.setEndDate(null);
		t.setEndTime(null);

		Resource hr = HyperExpress.createResource(t, "application/hal+json");

		t.setParticipants(pList);
		t.setCaptures(cList);
		t.setDataTags(dList);
		t.setStartDate(sd);
		t.setStartTime(st);
		t.setEndDate(ed);
		t.setEndTime(et);

		// Null and empty lists are both left out of the embedded section, so getObject(Resource)
		// leaves such a field unset instead of setting an empty list.
		if ((pList != null) && (!pList.isEmpty())) {
			List<Resource> hrList = new ArrayList<Resource>(pList.size());
			for (Participant p : pList) {
				hrList.add(participantResourceFactory.getResource(p));
			}
			hr.addResources("participants", hrList);
		}
		if ((cList != null) && (!cList.isEmpty())) {
			List<Resource> hrList = new ArrayList<Resource>(cList.size());
			for (Capture c : cList) {
				hrList.add(captureResourceFactory.getResource(c));
			}
			hr.addResources("captures", hrList);
		}
		if ((dList != null) && (!dList.isEmpty())) {
			List<Resource> hrList = new ArrayList<Resource>(dList.size());
			for (DataTag dt : dList) {
				hrList.add(dataTagResourceFactory.getResource(dt));
			}
			hr.addResources("dataTags", hrList);
		}

		// Self link
		Link selfLink = new DefaultLinkBuilder(linkBaseUrl)
			.rel("self")
			.build(new DefaultTokenResolver()
				.bind("sid", getId(t)));
		// With an id of 42 and the default template, the self link is /rest/api/1/sessions/42.
		hr.addLink(selfLink);

		return hr;
	}
	
	public Resource getResource(Page<SessionMetaData> tPage) {
		
		// Passes the collection path and the per-item template, whose {sid} is bound per session,
		// to the inherited page overload.
		return getResource(tPage, "/rest/api/1/sessions", "/rest/api/1/sessions/{sid}");
	}

	@Override
	public SessionMetaData getObject(Resource hr) {

		Map<String,Object> propertyMap = hr.getProperties();
		// This can return null for a bad id, version or end reason, and then null is returned
		// here too.
		SessionMetaData o = getObject(propertyMap);
		if (o == null) {
			return null;
		}

		// Each embedded list is rebuilt in order and set only when at least one embedded resource
		// is present.
		List<Resource> hrList = hr.getResources("participants");
		if (!hrList.isEmpty()) {
			List<Participant> pList = new ArrayList<Participant>(hrList.size());
			
			for (Resource r : hrList) {
				Participant p = participantResourceFactory.getObject(r);
				pList.add(p);
			}
			o.setParticipants(pList);
		}
		hrList = hr.getResources("captures");
		if (!hrList.isEmpty()) {
			List<Capture> cList = new ArrayList<Capture>(hrList.size());
		
			for (Resource r : hrList) {
				Capture c = captureResourceFactory.getObject(r);
				cList.add(c);
			}
			o.setCaptures(cList);
		}
		hrList = hr.getResources("dataTags");
		if (!hrList.isEmpty()) {
			List<DataTag> dList = new ArrayList<DataTag>(hrList.size());
		
			for (Resource r : hrList) {
				DataTag d = dataTagResourceFactory.getObject(r);
				dList.add(d);
			}
			o.setDataTags(dList);
		}

		return o;
	}
}
