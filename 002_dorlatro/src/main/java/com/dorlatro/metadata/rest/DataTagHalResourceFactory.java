package com.dorlatro.metadata.rest;

import com.strategicgains.hyperexpress.HyperExpress;
import com.strategicgains.hyperexpress.domain.Resource;
import com.dorlatro.metadata.DataTag;
import com.dorlatro.metadata.DataType;
import com.dorlatro.metadata.SessionMetaData;
import com.dorlatro.rest.GenericHalResourceFactory;
import com.dorlatro.search.Page;

import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * Package-private, so only classes in this package can create DataTag resources.
 */
class DataTagHalResourceFactory
extends GenericHalResourceFactory<DataTag>
{
	/**
	 * Return the primary key of the entity.
	 * 
	 * @return primary key as a String.
	 */
	@Override
	protected String getId(DataTag t) {
		// A null id becomes the text "null".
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
	protected DataTag getObject(Map<String, Object> propertyMap) {
		// An empty map throws; a property with bad content returns null.
		if (propertyMap == null || propertyMap.isEmpty())
		{
			throw(new IllegalArgumentException("Invalid properties map"));
		}
		
		DataTag o = new DataTag();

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
			else if (MetaDataRestApiConstants.PROP_DATA_TYPE.compareTo(k) == 0)
			{
				// A data type string must exactly match a DataType constant name, for example
				// "NOTE".
				if (v instanceof String)
				{
					try {
						o.setDataType(DataType.valueOf((String) v));
					}
					catch (IllegalArgumentException e) {
						logger.error("Bad value for property: " + v, e);
						return null;
					}
				}
				else if (v instanceof DataType)
				{
					o.setDataType((DataType) v);
				}
				else
				{
					// A null data type value ends up here and is reported as a bad type.
					logger.error("Bad type for property: " + (v == null ? null : v.getClass()));
					return null;
				}

			}
			else if (MetaDataRestApiConstants.PROP_DATA.compareTo(k) == 0)
			{
				o.setData(getAsString(v));
			}
			else if (MetaDataRestApiConstants.PROP_TAG_DATE_TIME.compareTo(k) == 0)
			{
				o.setTagDateTime(getAsDate(v));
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
	public Resource getResource(DataTag t) {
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
	public Resource getResource(DataTag t, String linkBaseUrl) {
		// Detach fields that must not be serialized, then restore them afterwards.
		SessionMetaData smd = t.getSessionMetaData();
		// The tag date and tag time are removed before serialization and put back afterwards,
		// leaving the caller's object as it was.
		Date td = t.getTagDate();
		Date tt = t.getTagTime();
		t.setSessionMetaData(null);
		t.setTagDate(null);
		t.setTagTime(null);
		// The entity is modified in place during this call and is not thread-safe.
		Resource hr = HyperExpress.createResource(t, "application/hal+json");
		t.setSessionMetaData(smd);
		t.setTagDate(td);
		t.setTagTime(tt);
		return hr;
	}
	
	/**
	 * Not supported for this type.
	 */
@Override
public Resource getResource(Page<DataTag> tPage, String linkBaseUrl, String itemLinkBaseUrl) {
	throw(new UnsupportedOperationException());
}
	
	/**
	 * Not supported for this type.
	 */
@Override
	public Page<DataTag> getPage(Resource hr) {
	throw(new UnsupportedOperationException());
	}
	
	

}
