package com.dorlatro.metadata.rest;

import com.strategicgains.hyperexpress.HyperExpress;
import com.strategicgains.hyperexpress.domain.Resource;
import com.dorlatro.metadata.Capture;
import com.dorlatro.metadata.CaptureEndReason;
import com.dorlatro.metadata.SessionMetaData;
import com.dorlatro.rest.GenericHalResourceFactory;
import com.dorlatro.search.Page;

import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * Converts Capture entities to and from HAL resources. Paging is not supported, so only single
 * captures can be handled here.
 */
public class CaptureHalResourceFactory
extends GenericHalResourceFactory<Capture>
{
	/**
	 * Return the primary key of the entity.
	 * 
	 * @return primary key as a String.
	 */
	@Override
	protected String getId(Capture t) {
		// String concatenation turns a null id into the text "null" rather than throwing.
		return "" + t.getId();
	}
	
	/**
	 * Build an entity from the properties of a Resource.
	 * 
	 * Returns null if the id is missing or a property has a bad value or type.
	 * 
	 * @param propertyMap of the Resource.
	 * 
	 * @return a typed entity.
	 */
	@Override
	protected Capture getObject(Map<String, Object> propertyMap) {
		// A null or empty map is a caller error and throws, while bad property content yields null
		// instead.
		if (propertyMap == null || propertyMap.isEmpty())
		{
			throw(new IllegalArgumentException("Invalid properties map"));
		}
		
		Capture o = new Capture();

		Set<String> kSet = propertyMap.keySet();
		for (String k : kSet) {
			Object v = propertyMap.get(k);
			// Keys are matched exactly and are case-sensitive; any key that matches no known
			// property is skipped.
			if (MetaDataRestApiConstants.PROP_ID.compareTo(k) == 0)
			{
				o.setId(getAsLong(v));
				if (o.getId() == null)
				{
					return null;
				}
			}
			else if (MetaDataRestApiConstants.PROP_VERSION.compareTo(k) == 0)
			{
				o.setVersion(getAsLong(v));
				// A missing or unreadable version value yields null.
				if (o.getVersion() == null)
				{
					return null;
				}
			}
			else if (MetaDataRestApiConstants.PROP_SOURCE_ID.compareTo(k) == 0)
			{
				o.setSourceId(getAsString(v));
			}
			else if (MetaDataRestApiConstants.PROP_ORDINAL.compareTo(k) == 0)
			{
				o.setOrdinalPosition(getAsLong(v));
			}
			else if (MetaDataRestApiConstants.PROP_START_DATE_TIME.compareTo(k) == 0)
			{
				o.setStartDateTime(getAsDate(v));
			}
			else if (MetaDataRestApiConstants.PROP_END_DATE_TIME.compareTo(k) == 0)
			{
				o.setEndDateTime(getAsDate(v));
			}
			else if (MetaDataRestApiConstants.PROP_DURATION.compareTo(k) == 0)
			{
				o.setDuration(getAsLong(v));
			}
			else if (MetaDataRestApiConstants.PROP_END_REASON.compareTo(k) == 0)
			{
				// An end reason string must equal a CaptureEndReason constant name exactly, for
				// example "ROLL_OVER".
				if (v instanceof String)
				{
					try {
						o.setEndReason(CaptureEndReason.valueOf((String) v));
					}
					catch (IllegalArgumentException e) {
						logger.error("Bad value for property: " + v, e);
						return null;
					}
				}
				else if (v instanceof CaptureEndReason)
				{
					o.setEndReason((CaptureEndReason) v);
				}
				else
				{
					// A null value reaches this branch and is reported as a bad type.
					logger.error("Bad type for property: " + (v == null ? null : v.getClass()));
					return null;
				}

			}
		}
		
		return o;
	}
	
	/**
	 * Given a Model instance, compose a HAL Resource without links.
	 * 
	 * @param t a populated Model instance.
	 * 
	 */
	public Resource getResource(Capture t) {
		return getResource(t, null);
	}

	/**
	 * Given a Model instance, compose a HAL Resource.
	 * 
	 * @param t a populated Model instance.
	 * @param linkBaseUrl as a String containing the base URL to the resource; not used here.
	 * 
	 */
	@Override
	public Resource getResource(Capture t, String linkBaseUrl) {
		// Detach fields that must not be serialized, then restore them afterwards.
		SessionMetaData smd = t.getSessionMetaData();
		// The split date and time fields are nulled so that only the combined date-time values
		// appear in the resource.
		Date sd = t.getStartDate();
		Date st = t.getStartTime();
		Date ed = t.getEndDate();
		Date et = t.getEndTime();
		t.setSessionMetaData(null);
		t.setStartDate(null);
		t.setStartTime(null);
		t.setEndDate(null);
		t.setEndTime(null);
		// The entity is mutated while it is serialized, so it must not be shared with another
		// thread during this call.
		Resource hr = HyperExpress.createResource(t, "application/hal+json");
		t.setSessionMetaData(smd);
		t.setStartDate(sd);
		t.setStartTime(st);
		t.setEndDate(ed);
		t.setEndTime(et);
		return hr;
	}
	
	/**
	 * Not supported for this type.
	 */
@Override
public Resource getResource(Page<Capture> tPage, String linkBaseUrl, String itemLinkBaseUrl) {
	throw(new UnsupportedOperationException());
}
	
	/**
	 * Not supported for this type.
	 */
@Override
	public Page<Capture> getPage(Resource hr) {
	throw(new UnsupportedOperationException());
	}
	
	

}
