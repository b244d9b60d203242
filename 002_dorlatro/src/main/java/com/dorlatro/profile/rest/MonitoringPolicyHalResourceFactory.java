/*
 * Maps monitoring policies between domain objects and HAL resources for the profile REST API.
 * getObject fills a MonitoringPolicy from a property map holding id, version, party id regex,
 * priority, the monitoring-on-start and control-allowed flags, and the allow and disallow codes.
 * The getResource pair passes a single policy or a page to the generic base, with templates under
 * the monitoring-policies href.
 */
package com.dorlatro.profile.rest;

import static com.dorlatro.profile.rest.ProfileRestApiConstants.HREF_MONITORING_POLICIES;
import static com.dorlatro.profile.rest.ProfileRestApiConstants.PROP_ALLOW_CODE;
import static com.dorlatro.profile.rest.ProfileRestApiConstants.PROP_CONTROL_ALLOWED;
import static com.dorlatro.profile.rest.ProfileRestApiConstants.PROP_DISALLOW_CODE;
import static com.dorlatro.profile.rest.ProfileRestApiConstants.PROP_ID;
import static com.dorlatro.profile.rest.ProfileRestApiConstants.PROP_MONITORING_ON_START;
import static com.dorlatro.profile.rest.ProfileRestApiConstants.PROP_PARTY_ID_REGEX;
import static com.dorlatro.profile.rest.ProfileRestApiConstants.PROP_PRIORITY;
import static com.dorlatro.profile.rest.ProfileRestApiConstants.PROP_VERSION;

import com.strategicgains.hyperexpress.domain.Resource;
import com.dorlatro.profile.MonitoringPolicy;
import com.dorlatro.rest.GenericHalResourceFactory;
import com.dorlatro.search.Page;

import java.util.Map;
import java.util.Set;

public class MonitoringPolicyHalResourceFactory
extends GenericHalResourceFactory<MonitoringPolicy>
{
	@Override
	protected String getId(MonitoringPolicy t) {
		// The id is rendered by concatenation: 7 gives "7", and null gives "null".
		return "" + t.getId();
	}

	@Override
	protected MonitoringPolicy getObject(Map<String, Object> propertyMap) {
		// A null or empty map throws instead of yielding a policy with no fields set.
		if (propertyMap == null || propertyMap.isEmpty()) {
			throw new IllegalArgumentException("Invalid properties map");
		}
		
		MonitoringPolicy o = new MonitoringPolicy();
		Set<String> kSet = propertyMap.keySet();
		// Each key is tested against the property names in turn, and the first exact match sets
		// one field; keys matching none are skipped.
		for (String k : kSet) {
			Object v = propertyMap.get(k);
			
			if (PROP_ID.compareTo(k) == 0) {
				o.setId(getAsLong(v));
				// A null id returns null at once, so later keys are never read; if the map has no
				// id key, the policy keeps whatever id it was constructed with.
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
				// Unlike id and version, whatever getAsInteger returns is stored as is, and no
				// check here aborts the build; the flags and codes below are handled the same way.
				o.setPriority(getAsInteger(v));
				continue;
			}
			
			if (PROP_MONITORING_ON_START.compareTo(k) == 0) {
				o.setMonitoringOnStart(getAsBoolean(v));
				continue;
			}
			
			if (PROP_CONTROL_ALLOWED.compareTo(k) == 0) {
				o.setControlAllowed(getAsBoolean(v));
				continue;
			}
			
			if (PROP_ALLOW_CODE.compareTo(k) == 0) {
				o.setAllowCode(getAsString(v));
				continue;
			}
			
			if (PROP_DISALLOW_CODE.compareTo(k) == 0) {
				o.setDisallowCode(getAsString(v));
				continue;
			}
		}
		return o;
	}

	public Resource getResource(MonitoringPolicy t) {
		return super.getResource(t, HREF_MONITORING_POLICIES + "/{id}");
	}
	
	public Resource getResource(Page<MonitoringPolicy> tPage) {
		return super.getResource(tPage, HREF_MONITORING_POLICIES, HREF_MONITORING_POLICIES + "/{id}");
	}
}
