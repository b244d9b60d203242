/*
 * Maps address transforms between domain objects and HAL resources for the profile REST API.
 * getObject rebuilds an AddressTransform from a property map, taking the id, version, address
 * regex and display value format and skipping every other key. The two getResource methods hand
 * one object or a page to the generic base, with link templates under the address-transforms href
 * whose {id} is filled from getId.
 */
package com.dorlatro.profile.rest;

import static com.dorlatro.profile.rest.ProfileRestApiConstants.HREF_ADDRESS_TRANSFORMS;
import static com.dorlatro.profile.rest.ProfileRestApiConstants.PROP_ADDRESS_REGEX;
import static com.dorlatro.profile.rest.ProfileRestApiConstants.PROP_DISPLAY_VALUE_FORMAT;
import static com.dorlatro.profile.rest.ProfileRestApiConstants.PROP_ID;
import static com.dorlatro.profile.rest.ProfileRestApiConstants.PROP_VERSION;

import com.strategicgains.hyperexpress.domain.Resource;
import com.dorlatro.profile.AddressTransform;
import com.dorlatro.rest.GenericHalResourceFactory;
import com.dorlatro.search.Page;

import java.util.Map;
import java.util.Set;

public class AddressTransformHalResourceFactory
extends GenericHalResourceFactory<AddressTransform>
{
	@Override
	protected String getId(AddressTransform t) {
		// String concatenation gives the id as decimal text, so an id of 42 becomes "42" and a
		// null id becomes the text "null".
		return "" + t.getId();
	}

	@Override
	protected AddressTransform getObject(Map<String, Object> propertyMap) {
		if (propertyMap == null || propertyMap.isEmpty()) {
			throw new IllegalArgumentException("Invalid properties map");
		}
		
		AddressTransform o = new AddressTransform();
		Set<String> kSet = propertyMap.keySet();
		for (String k : kSet) {
			Object v = propertyMap.get(k);
			
			// compareTo returns 0 only for equal strings, so a key must match a property name
			// exactly; a null key makes compareTo throw NullPointerException.
			if (PROP_ID.compareTo(k) == 0) {
				o.setId(getAsLong(v));
				// An id that getAsLong cannot turn into a long ends the loop with a null result,
				// whatever keys remain.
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
			
			if (PROP_ADDRESS_REGEX.compareTo(k) == 0) {
				o.setAddressRegex(getAsString(v));
				continue;
			}
			
			if (PROP_DISPLAY_VALUE_FORMAT.compareTo(k) == 0) {
				o.setDisplayValueFormat(getAsString(v));
				continue;
			}
		}
		return o;
	}

	public Resource getResource(AddressTransform t) {
		return super.getResource(t, HREF_ADDRESS_TRANSFORMS + "/{id}");
	}
	
	public Resource getResource(Page<AddressTransform> tPage) {
		return super.getResource(tPage, HREF_ADDRESS_TRANSFORMS, HREF_ADDRESS_TRANSFORMS + "/{id}");
	}
}
