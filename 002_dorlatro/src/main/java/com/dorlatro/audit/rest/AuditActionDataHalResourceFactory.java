/*
 * Converts AuditActionData objects to and from HAL resources for the audit REST layer. getObject
 * fills a new instance from a property map by matching keys against the shared constants.
 * getResource builds a HAL+JSON resource while the owning event reference is briefly removed. Page
 * conversion is not supported in either direction.
 */
package com.dorlatro.audit.rest;

import com.strategicgains.hyperexpress.HyperExpress;
import com.strategicgains.hyperexpress.domain.Resource;
import com.dorlatro.audit.AuditActionData;
import com.dorlatro.audit.AuditEvent;
import com.dorlatro.rest.GenericHalResourceFactory;
import com.dorlatro.search.Page;

import java.util.Map;
import java.util.Set;

class AuditActionDataHalResourceFactory
extends GenericHalResourceFactory<AuditActionData>
{
	@Override
	protected String getId(AuditActionData t)
	{
		// String concatenation turns a null id into the text "null" instead of throwing.
		return "" + t.getId();
	}

	@Override
	protected AuditActionData getObject(Map<String, Object> propertyMap)
	{
		// A null or empty map is an error, while an unreadable id or version only makes the method
		// return null.
		if (propertyMap == null || propertyMap.isEmpty())
			throw new IllegalArgumentException("Invalid properties map");

		AuditActionData o = new AuditActionData();

		Set<String> kSet = propertyMap.keySet();

		// Keys that match no constant are skipped; tag and value are copied with no null check, so
		// either may stay null.
		for (String k : kSet)
		{
			Object v = propertyMap.get(k);

			if (AuditRestApiConstants.PROP_ID.compareTo(k) == 0)
			{
				o.setId(this.getAsLong(v));
				// If getAsLong gives no Long for the id, the whole conversion yields null rather
				// than a half-filled object.
				if (o.getId() == null)
					return null;
			}
			else if (AuditRestApiConstants.PROP_VERSION.compareTo(k) == 0)
			{
				o.setVersion(this.getAsLong(v));
				if (o.getVersion() == null)
					return null;
			}
			else if (AuditRestApiConstants.PROP_ACTION_DATA_TAG.compareTo(k) == 0)
			{
				o.setTag(this.getAsString(v));
			}
			else if (AuditRestApiConstants.PROP_ACTION_DATA_VALUE.compareTo(k) == 0)
			{
				o.setValue(this.getAsString(v));
			}
		}

		return o;
	}

	public Resource getResource(AuditActionData t)
	{
		// Passes a null link base, which the two-argument overload below never reads, so no self
		// link is added.
		return this.getResource(t, null);
	}

	@Override
	public Resource getResource(AuditActionData t, String linkBaseUrl)
	{
		// Purposely drop the back reference while the resource is built,
		// so the owning event is not embedded.
		AuditEvent ae = t.getAuditEvent();
		t.setAuditEvent(null);
		
		Resource hr = HyperExpress.createResource(t, "application/hal+json");
		
		// Put the reference back
		t.setAuditEvent(ae);
		
		return hr;
	}

	@Override
	public Resource getResource(Page<AuditActionData> tPage,
		String linkBaseUrl, String itemLinkBaseUrl)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Page<AuditActionData> getPage(Resource hr)
	{
		throw new UnsupportedOperationException();
	}
}
