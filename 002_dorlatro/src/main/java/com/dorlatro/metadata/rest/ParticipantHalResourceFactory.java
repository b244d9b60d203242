package com.dorlatro.metadata.rest;

import com.strategicgains.hyperexpress.HyperExpress;
import com.strategicgains.hyperexpress.domain.Resource;
import com.dorlatro.metadata.Participant;
import com.dorlatro.metadata.SessionMetaData;
import com.dorlatro.rest.GenericHalResourceFactory;
import com.dorlatro.search.Page;

import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * Converts Participant entities to and from HAL resources. Single items are supported, and pages
 * in either direction throw.
 */
public class ParticipantHalResourceFactory
extends GenericHalResourceFactory<Participant>
{
	/**
	 * Return the primary key of the entity.
	 * 
	 * @return primary key as a String.
	 */
	@Override
	protected String getId(Participant t) {
		// A null id is rendered as the text "null".
		return "" + t.getId();
	}
	
	/**
	 * Build an entity from the properties of a Resource.
	 * 
	 * Returns null if the id is missing.
	 * 
	 * @param propertyMap of the Resource.
	 * 
	 * @return a typed entity.
	 */
	@Override
	protected Participant getObject(Map<String, Object> propertyMap) {
		// A null or empty map throws IllegalArgumentException.
		if (propertyMap == null || propertyMap.isEmpty())
		{
			throw(new IllegalArgumentException("Invalid properties map"));
		}
		
		Participant o = new Participant();

		Set<String> kSet = propertyMap.keySet();
		for (String k : kSet) {
			Object v = propertyMap.get(k);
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
				// A version that cannot be read as a number yields null.
				if (o.getVersion() == null)
				{
					return null;
				}
			}
			else if (MetaDataRestApiConstants.PROP_JOIN_DATE_TIME.compareTo(k) == 0)
			{
				o.setJoinDateTime(getAsDate(v));
			}
			else if (MetaDataRestApiConstants.PROP_LEAVE_DATE_TIME.compareTo(k) == 0)
			{
				o.setLeaveDateTime(getAsDate(v));
			}
			else if (MetaDataRestApiConstants.PROP_DURATION.compareTo(k) == 0)
			{
				o.setDuration(getAsLong(v));
			}
			else if (MetaDataRestApiConstants.PROP_ADDRESS.compareTo(k) == 0)
			{
				o.setAddress(getAsString(v));
			}
			else if (MetaDataRestApiConstants.PROP_DISPLAY_NAME.compareTo(k) == 0)
			{
				o.setDisplayName(getAsString(v));
			}
			else if (MetaDataRestApiConstants.PROP_ORIGINATOR.compareTo(k) == 0)
			{
				// Originator and asserted are converted with the base class's boolean helper.
				o.setOriginator(getAsBoolean(v));
			}
			else if (MetaDataRestApiConstants.PROP_ASSERTED.compareTo(k) == 0)
			{
				o.setAsserted(getAsBoolean(v));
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
	public Resource getResource(Participant t) {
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
	public Resource getResource(Participant t, String linkBaseUrl) {
		// Detach fields that must not be serialized, then restore them afterwards.
		SessionMetaData smd = t.getSessionMetaData();
		// The split join and leave date and time fields are detached so that only the combined
		// date-time values are serialized.
		Date jd = t.getJoinDate();
		Date jt = t.getJoinTime();
		Date ld = t.getLeaveDate();
		Date lt = t.getLeaveTime();
		t.setSessionMetaData(null);
		t.setJoinDate(null);
		t.setJoinTime(null);
		t.setLeaveDate(null);
		t.setLeaveTime(null);
		// The entity is mutated during serialization, so calls must not run concurrently on the
		// same object.
		Resource hr = HyperExpress.createResource(t, "application/hal+json");
		t.setSessionMetaData(smd);
		t.setJoinDate(jd);
		t.setJoinTime(jt);
		t.setLeaveDate(ld);
		t.setLeaveTime(lt);
		
		return hr;
	}
	
	/**
	 * Not supported for this type.
	 */
@Override
public Resource getResource(Page<Participant> tPage, String linkBaseUrl, String itemLinkBaseUrl) {
	throw(new UnsupportedOperationException());
}
	
	/**
	 * Given a Resource instance, return a typed entity built from its properties.
	 * 
	 * @param hr with Resource data.
	 * 
	 * @return a typed entity, or null if the properties are incomplete.
	 */
@Override
	public Participant getObject(Resource hr) {
		// A null resource throws NullPointerException here, and empty properties throw
		// IllegalArgumentException.
		Map<String, Object> propertyMap = hr.getProperties();
		return(getObject(propertyMap));
	}

	/**
	 * Not supported for this type.
	 */
@Override
	public Page<Participant> getPage(Resource hr) {
	throw(new UnsupportedOperationException());
	}
	
	

}
