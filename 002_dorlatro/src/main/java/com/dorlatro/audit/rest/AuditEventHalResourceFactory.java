/*
 * Maps AuditEvent objects to and from HAL resources, handing each attached AuditActionData to a
 * private AuditActionDataHalResourceFactory. Outbound, getResource builds the event's resource
 * without its action data list, embeds each item as its own resource under the actionDataSet
 * relation, and adds a self link filled from the event id. Inbound, getObject(Resource) parses the
 * top-level properties first, then rebuilds the action data list from the embedded resources and
 * points each item back at the event. Category and priority accept either the enum constant's name
 * as a string or the enum value itself.
 */
package com.dorlatro.audit.rest;

import com.strategicgains.hyperexpress.HyperExpress;
import com.strategicgains.hyperexpress.builder.DefaultLinkBuilder;
import com.strategicgains.hyperexpress.builder.DefaultTokenResolver;
import com.strategicgains.hyperexpress.domain.Link;
import com.strategicgains.hyperexpress.domain.Resource;
import com.dorlatro.audit.AuditActionData;
import com.dorlatro.audit.AuditEvent;
import com.dorlatro.audit.AuditEventCategory;
import com.dorlatro.audit.AuditEventPriority;
import com.dorlatro.rest.GenericHalResourceFactory;
import com.dorlatro.search.Page;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AuditEventHalResourceFactory
extends GenericHalResourceFactory<AuditEvent>
{
	@Override
	protected String getId(AuditEvent t)
	{
		return "" + t.getId();
	}

	@Override
	protected AuditEvent getObject(Map<String, Object> propertyMap)
	{
		// A null or empty map throws; a bad id, version, category or priority returns null
		// instead.
		if (propertyMap == null || propertyMap.isEmpty())
			throw new IllegalArgumentException("Invalid properties map");

		AuditEvent o = new AuditEvent();

		Set<String> kSet = propertyMap.keySet();

		for (String k : kSet)
		{
			Object v = propertyMap.get(k);

			// compareTo == 0 is an exact, case-sensitive key match; keys that match no constant
			// are ignored.
			if (AuditRestApiConstants.PROP_ID.compareTo(k) == 0)
			{
				o.setId(this.getAsLong(v));
				if (o.getId() == null)
					return null;
			}
			else if (AuditRestApiConstants.PROP_VERSION.compareTo(k) == 0)
			{
				o.setVersion(this.getAsLong(v));
				if (o.getVersion() == null)
					return null;
			}
			else if (AuditRestApiConstants.PROP_EVENT_DATE_TIME.compareTo(k) == 0)
			{
				o.setEventDateTime(this.getAsDate(v));
			}
			else if (AuditRestApiConstants.PROP_EVENT_CATEGORY.compareTo(k) == 0)
			{
				// valueOf needs the exact constant name, so "WARN" sets the category while "warn"
				// throws and the method returns null.
				if (v instanceof String)
				{
					try
					{
						o.setEventCategory(AuditEventCategory.valueOf((String) v));
					}
					catch (IllegalArgumentException e)
					{
						logger.error("Bad value for property: " + v, e);
						return null;
					}
				}
				else if (v instanceof AuditEventCategory)
				{
					o.setEventCategory((AuditEventCategory) v);
				}
				else
				{
					// A null value reaches this branch and is reported as a bad type.
					logger.error("Bad type for property: " + (v == null ? null : v.getClass()));
					return null;
				}
			}
			else if (AuditRestApiConstants.PROP_EVENT_PRIORITY.compareTo(k) == 0)
			{
				// Priority follows the same rules as category: string name, enum value, or null
				// result.
				if (v instanceof String)
				{
					try
					{
						o.setEventPriority(AuditEventPriority.valueOf((String) v));
					}
					catch (IllegalArgumentException e)
					{
						logger.error("Bad value for property: " + v, e);
						return null;
					}
				}
				else if (v instanceof AuditEventPriority)
				{
					o.setEventPriority((AuditEventPriority) v);
				}
				else
				{
					logger.error("Bad type for property: " + (v == null ? null : v.getClass()));
					return null;
				}
			}
			else if (AuditRestApiConstants.PROP_EVENT_SOURCE.compareTo(k) == 0)
			{
				// Source, actor, action and subject are copied as strings without any validation.
				o.setEventSource(this.getAsString(v));
			}
			else if (AuditRestApiConstants.PROP_EVENT_ACTOR.compareTo(k) == 0)
			{
				o.setEventActor(this.getAsString(v));
			}
			else if (AuditRestApiConstants.PROP_EVENT_ACTION.compareTo(k) == 0)
			{
				o.setEventAction(this.getAsString(v));
			}
			else if (AuditRestApiConstants.PROP_ACTION_SUBJECT.compareTo(k) == 0)
			{
				o.setActionSubject(this.getAsString(v));
			}
		}

		return o;
	}

	/**
	 * A single instance serves every action data item, both when embedding and when parsing.
	 */
	private AuditActionDataHalResourceFactory actionDataResourceFactory =
		new AuditActionDataHalResourceFactory();

	public Resource getResource(AuditEvent t)
	{
		// Default self-link template; for id 42 the href becomes "/rest/api/1/events/42".
		return this.getResource(t, AuditRestApiConstants.PATH_API_VERSION
			+ "/events/{id}");
	}

	@Override
	public Resource getResource(AuditEvent t, String linkBaseUrl)
	{
		// Purposely drop the action data while the resource is built;
		// it is embedded separately below.
		List<AuditActionData> aadList = t.getActionDataSet();
		t.setActionDataSet(null);

		Resource hr = HyperExpress.createResource(t, "application/hal+json");

		// Put the reference back
		t.setActionDataSet(aadList);
		
		// If action data IS included, embed it.
		if (aadList != null && !aadList.isEmpty())
		{
			// Each item goes through the action data factory, which also strips that item's
			// reference back to this event, so the nested resources do not embed the event again.
			List<Resource> hrList = new ArrayList<Resource>(aadList.size());
	
			for (AuditActionData aad : aadList)
			{
				hrList.add(actionDataResourceFactory.getResource(aad));
			}
	
			hr.addResources(AuditRestApiConstants.REL_ACTION_DATA_SET,
				hrList);
		}

		// The {id} token in linkBaseUrl is bound to the event id as text, e.g.
		// "/rest/api/1/events/{id}" with id 7 gives "/rest/api/1/events/7".
		Link selfLink = new DefaultLinkBuilder(linkBaseUrl).rel("self")
			.build(new DefaultTokenResolver().bind("id", "" + t.getId()));

		hr.addLink(selfLink);

		return hr;
	}

	public Resource getResource(Page<AuditEvent> tPage)
	{
		// Supplies the collection path for the page and the per-item template for each event,
		// passing both to the inherited three-argument overload.
		return this.getResource(tPage, AuditRestApiConstants.PATH_API_VERSION
			+ "/events", AuditRestApiConstants.PATH_API_VERSION
			+ "/events/{id}");
	}

	@Override
	public AuditEvent getObject(Resource hr)
	{
		Map<String, Object> propertyMap = hr.getProperties();
		// If the top-level properties fail to parse, null is returned before any embedded resource
		// is read.
		AuditEvent o = this.getObject(propertyMap);
		if (o == null)
			return null;

		List<Resource> hrList =
			hr.getResources(AuditRestApiConstants.REL_ACTION_DATA_SET);

		// With no embedded action data, the event keeps the list it had from a fresh AuditEvent.
		if (!hrList.isEmpty())
		{
			List<AuditActionData> aadList =
				new ArrayList<AuditActionData>(hrList.size());

			for (Resource r : hrList)
			{
				AuditActionData aad = actionDataResourceFactory.getObject(r);
				// Restores the back reference that getResource removes when serializing, so each
				// item points to its owning event.
				aad.setAuditEvent(o);
				aadList.add(aad);
			}

			o.setActionDataSet(aadList);
		}

		return o;
	}
}
