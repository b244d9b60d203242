/*
 * Converts objects of type T, and pages of them, to and from HAL resources built with
 * HyperExpress. Subclasses supply getId, whose value fills each item's self link, and
 * getObject(Map), which rebuilds one item from its HAL properties, often through the getAs
 * converters. Those converters return the wanted type or log and return null. Outgoing, a page
 * resource carries the page's own properties, its items embedded under REL_PAGE_ITEMS, and paging
 * links. Incoming, getPage reads those page properties back and converts each embedded item with
 * getObject.
 */
package com.dorlatro.rest;

import com.strategicgains.hyperexpress.HyperExpress;
import com.strategicgains.hyperexpress.builder.DefaultLinkBuilder;
import com.strategicgains.hyperexpress.builder.DefaultTokenResolver;
import com.strategicgains.hyperexpress.domain.Link;
import com.strategicgains.hyperexpress.domain.Resource;
import com.dorlatro.search.Page;
import com.dorlatro.util.DateUtility;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class GenericHalResourceFactory<T>
{

	/**
	 * Static, so every subclass logs under this class's name.
	 */
	protected static Logger logger = LoggerFactory.getLogger(GenericHalResourceFactory.class);

	// default converters
	protected String getAsString(Object v)
	{
		if (v instanceof String)
		{
			return (String)v;
		}
		// Reached for any type other than String, including null input, which is logged as well.
		logger.error("Bad type for property: " + (v == null ? null : v.getClass()));
		return null;
	}

	/**
	 * Accepts a Long as is, or a decimal String parsed with Long.parseLong. An Integer is not
	 * widened: it is logged as a bad type and yields null, as does a string such as "12x".
	 */
	protected Long getAsLong(Object v)
	{
		if (v instanceof String)
		{
			try
			{
				return Long.parseLong((String)v);
			}
			catch (NumberFormatException e)
			{
				logger.error("Bad value for property: " + v, e);
				return null;
			}
		}
		else if (v instanceof Long)
		{
			return (Long)v;
		}
		logger.error("Bad type for property: " + (v == null ? null : v.getClass()));
		return null;
	}

	/**
	 * Same rules as getAsLong, but for Integer: "42" gives 42, while a Long value or a string
	 * beyond the int range yields null after logging.
	 */
	protected Integer getAsInteger(Object v)
	{
		if (v instanceof String)
		{
			try
			{
				return Integer.parseInt((String)v);
			}
			catch (NumberFormatException e)
			{
				logger.error("Bad value for property: " + v, e);
				return null;
			}
		}
		else if (v instanceof Integer)
		{
			return (Integer)v;
		}
		logger.error("Bad type for property: " + (v == null ? null : v.getClass()));
		return null;
	}

	protected Boolean getAsBoolean(Object v)
	{
		if (v instanceof String)
		{
			try
			{
				// Boolean.parseBoolean does not throw, so every string gives a value: "true" in
				// any letter case gives true, and anything else, such as "yes", gives false.
				return Boolean.parseBoolean((String)v);
			}
			catch (NumberFormatException e)
			{
				logger.error("Bad value for property: " + v, e);
				return null;
			}
		}
		else if (v instanceof Boolean)
		{
			return (Boolean)v;
		}
		logger.error("Bad type for property: " + (v == null ? null : v.getClass()));
		return null;
	}

	protected Date getAsDate(Object v)
	{

		if (v instanceof String)
		{
			try
			{
				// The string must match the format returned by DateUtility.getSdfURL; a parse
				// failure is logged and yields null.
				return DateUtility.getSdfURL().parse((String)v);
			}
			catch (ParseException e)
			{
				logger.error("Bad value for property: " + v, e);
				return null;
			}
		}
		else if (v instanceof Date)
		{
			return (Date)v;
		}
		logger.error("Bad type for property: " + (v == null ? null : v.getClass()));
		return null;
	}

	/**
	 * Its result is bound to the id token of each item's self link.
	 */
	protected abstract String getId(T t);

	/**
	 * Called once per embedded item by getPage, through getObject(Resource).
	 */
	protected abstract T getObject(Map<String,Object> propertyMap);

	/**
	 * With a null base URL the resource carries no links at all; the page method relies on this
	 * when itemLinkBaseUrl is null.
	 */
	public Resource getResource(T t, String linkBaseUrl)
	{
		Resource hr = HyperExpress.createResource(t, RestApiConstants.APPLICATION_HAL);

		// add resource links if specified
		if (linkBaseUrl != null)
		{
			// Any {id} placeholder in the base URL is replaced by getId(t).
			Link selfLink =
					new DefaultLinkBuilder(linkBaseUrl).rel(RestApiConstants.LINK_SELF).build(
							new DefaultTokenResolver().bind(RestApiConstants.TOKEN_ID, getId(t)));
			hr.addLink(selfLink);
		}
		return hr;
	}

	/**
	 * linkBaseUrl is required because paging links are always added, while itemLinkBaseUrl may be
	 * null to embed items without self links.
	 */
	public Resource getResource(Page<T> tPage, String linkBaseUrl, String itemLinkBaseUrl)
	{
		if ((linkBaseUrl == null) || ("".compareTo(linkBaseUrl) == 0))
		{
			throw new IllegalArgumentException("Invalid link base URL");
		}

		List<T> tList = tPage.getPageItems();
		tPage.setPageItems(null); // temporarily disconnect, so not serialized
		Resource hr = HyperExpress.createResource(tPage, RestApiConstants.APPLICATION_HAL);

		// process individual items
		List<Resource> hrList = new ArrayList<Resource>(tList.size());
		// Each item gets its own resource from getResource(T, String), so its self link uses
		// itemLinkBaseUrl; an empty page embeds an empty list.
		for (T t : tList)
		{
			hrList.add(getResource(t, itemLinkBaseUrl));
		}
		hr.addResources(RestApiConstants.REL_PAGE_ITEMS, hrList);
		// Once this method returns normally, the caller's page object again holds its original
		// item list.
		tPage.setPageItems(tList); // reconnect

		// add resource links
		// --
		// self
		Link selfLink =
				new DefaultLinkBuilder(linkBaseUrl).rel(RestApiConstants.LINK_SELF).withQuery(RestApiConstants.QUERY_PAGE_NO + "={" + RestApiConstants.TOKEN_PAGE_NO + "}").withQuery(RestApiConstants.QUERY_PAGE_SIZE + "={" + RestApiConstants.TOKEN_PAGE_SIZE + "}").build(
						new DefaultTokenResolver().bind(RestApiConstants.TOKEN_PAGE_NO, "" + tPage.getPageNumber()).bind(RestApiConstants.TOKEN_PAGE_SIZE, "" + tPage.getItemsPerPage()));
		// The self link repeats the current page number and size as query values; for example,
		// page 3 of size 20 gives pageNo=3 and pageSize=20.
		hr.addLink(selfLink);
		// --
		// first
		if (tPage.getPagesAvailable() > 1)
		{
			// First and last are added only when more than one page exists; first always asks for
			// page 1 with the same size.
			Link firstLink =
					new DefaultLinkBuilder(linkBaseUrl).rel(RestApiConstants.LINK_FIRST).withQuery(RestApiConstants.QUERY_PAGE_NO + "=1").withQuery(RestApiConstants.QUERY_PAGE_SIZE + "={" + RestApiConstants.TOKEN_PAGE_SIZE + "}").build(
							new DefaultTokenResolver().bind(RestApiConstants.TOKEN_PAGE_SIZE, "" + tPage.getItemsPerPage()));
			hr.addLink(firstLink);
			// --
			// last
			Link lastLink =
					new DefaultLinkBuilder(linkBaseUrl).rel(RestApiConstants.LINK_LAST).withQuery(RestApiConstants.QUERY_PAGE_NO + "={" + RestApiConstants.TOKEN_PAGE_NO + "}").withQuery(RestApiConstants.QUERY_PAGE_SIZE + "={" + RestApiConstants.TOKEN_PAGE_SIZE + "}").build(
							new DefaultTokenResolver().bind(RestApiConstants.TOKEN_PAGE_NO, "" + tPage.getPagesAvailable()).bind(RestApiConstants.TOKEN_PAGE_SIZE, "" + tPage.getItemsPerPage()));
			// Last points at pagesAvailable, so with 5 pages it asks for pageNo=5.
			hr.addLink(lastLink);
		}
		// --
		// prev
		if (tPage.getPageNumber() > 1)
		{
			// Previous is added from page 2 onward; on page 3 it asks for pageNo=2.
			Link prevLink =
					new DefaultLinkBuilder(linkBaseUrl).rel(RestApiConstants.LINK_PREVIOUS).withQuery(RestApiConstants.QUERY_PAGE_NO + "={" + RestApiConstants.TOKEN_PAGE_NO + "}").withQuery(RestApiConstants.QUERY_PAGE_SIZE + "={" + RestApiConstants.TOKEN_PAGE_SIZE + "}").build(
							new DefaultTokenResolver().bind(RestApiConstants.TOKEN_PAGE_NO, "" + (tPage.getPageNumber() - 1)).bind(RestApiConstants.TOKEN_PAGE_SIZE, "" + tPage.getItemsPerPage()));
			hr.addLink(prevLink);
		}
		// --
		// next
		if (tPage.getPageNumber() < tPage.getPagesAvailable())
		{
			// Next is added while the page number is below pagesAvailable, so page 3 of 5 links to
			// pageNo=4 and page 5 of 5 gets none.
			Link nextLink =
					new DefaultLinkBuilder(linkBaseUrl).rel(RestApiConstants.LINK_NEXT).withQuery(RestApiConstants.QUERY_PAGE_NO + "={" + RestApiConstants.TOKEN_PAGE_NO + "}").withQuery(RestApiConstants.QUERY_PAGE_SIZE + "={" + RestApiConstants.TOKEN_PAGE_SIZE + "}").build(
							new DefaultTokenResolver().bind(RestApiConstants.TOKEN_PAGE_NO, "" + (tPage.getPageNumber() + 1)).bind(RestApiConstants.TOKEN_PAGE_SIZE, "" + tPage.getItemsPerPage()));
			hr.addLink(nextLink);
		}
		// --
		return hr;
	}

	// convert from com.strategicgains.hyperexpress.domain.Resource to DomainObject. No links
	public T getObject(Resource hr)
	{
		// Only the properties are read; links and embedded resources of hr play no part.
		Map<String,Object> propertyMap = hr.getProperties();
		return getObject(propertyMap);
	}

	/**
	 * Keys other than the four page properties are ignored. A property that fails to parse leaves
	 * that field as the new Page had it.
	 */
	public Page<T> getPage(Resource hr)
	{
		Page<T> tPage = new Page<T>();
		Map<String,Object> propertyMap = hr.getProperties();
		Set<String> kSet = propertyMap.keySet();
		for (String k : kSet)
		{
			Object v = propertyMap.get(k);
			if (RestApiConstants.PROP_PAGE_NUMBER.compareTo(k) == 0)
			{
				try
				{
					// Every page property is parsed from its string form, so a JSON number is
					// accepted as well; a value that does not parse is logged.
					tPage.setPageNumber(Long.parseLong(String.valueOf(v)));
				}
				catch (NumberFormatException e)
				{
					logger.error("Bad value for property: " + v, e);
				}
			}
			else if (RestApiConstants.PROP_ITEMS_PER_PAGE.compareTo(k) == 0)
			{
				try
				{
					tPage.setItemsPerPage(Integer.parseInt(String.valueOf(v)));
				}
				catch (NumberFormatException e)
				{
					logger.error("Bad value for property: " + v, e);
				}
			}
			else if (RestApiConstants.PROP_PAGES_AVAILABLE.compareTo(k) == 0)
			{
				try
				{
					tPage.setPagesAvailable(Long.parseLong(String.valueOf(v)));
				}
				catch (NumberFormatException e)
				{
					logger.error("Bad value for property: " + v, e);
				}
			}
			else if (RestApiConstants.PROP_ITEMS_AVAILABLE.compareTo(k) == 0)
			{
				try
				{
					tPage.setItemsAvailable(Long.parseLong(String.valueOf(v)));
				}
				catch (NumberFormatException e)
				{
					logger.error("Bad value for property: " + v, e);
				}
			}
		}
		// Each embedded item becomes a T via the subclass's getObject; when there are none,
		// setPageItems is never called.
		List<Resource> hrList = hr.getResources(RestApiConstants.REL_PAGE_ITEMS);
		if (hrList.isEmpty() == false)
		{
			List<T> tList = new ArrayList<T>(hrList.size());
			for (Resource r : hrList)
			{
				T t = getObject(r);
				tList.add(t);
			}
			tPage.setPageItems(tList);
		}
		return tPage;
	}

}
