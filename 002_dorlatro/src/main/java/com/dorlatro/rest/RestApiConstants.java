/*
 * Shared names for the REST layer: media types, paging defaults, link template tokens, query
 * parameter names, HAL link relations, and the page property keys that the HAL factory writes and
 * reads back.
 */
package com.dorlatro.rest;

public class RestApiConstants
{

	// formats
	public static final String APPLICATION_XML = "application/xml";
	public static final String APPLICATION_JSON = "application/json";
	public static final String APPLICATION_HAL = "application/hal+json";

	// default parameters for paging operations
	public static final int DEFAULT_PAGE_NO = 1;
	/**
	 * Paging is one-based: page 1 is the first page, matching the first link, which always
	 * requests pageNo=1.
	 */
	public static final int DEFAULT_PAGE_SIZE = 100;
	// tokens
	public static final String TOKEN_PAGE_NO = "pageNo";
	public static final String TOKEN_NEXT_PAGE_NO = "nextPageNo";
	public static final String TOKEN_PREV_PAGE_NO = "prevPageNo";
	public static final String TOKEN_PAGE_SIZE = "pageSize";
	public static final String TOKEN_ID = "id";

	// query parameter names
	public static final String QUERY_FILTER = "filter";
	/**
	 * Query names equal the token names, so a template like pageNo={pageNo} uses one string for
	 * both the parameter and its placeholder.
	 */
	public static final String QUERY_PAGE_NO = TOKEN_PAGE_NO;
	public static final String QUERY_PAGE_SIZE = TOKEN_PAGE_SIZE;
	public static final String LINK_SELF = "self";
	public static final String LINK_FIRST = "first";
	public static final String LINK_NEXT = "next";
	public static final String LINK_PREVIOUS = "previous";
	public static final String LINK_LAST = "last";
	/**
	 * Relation under which page items are embedded when a page is written, and where they are
	 * looked up when it is read back.
	 */
	public static final String REL_PAGE_ITEMS = "pageItems";
	/**
	 * getPage matches incoming property keys against these four strings exactly.
	 */
	public static final String PROP_PAGE_NUMBER = "pageNumber";
	public static final String PROP_PAGES_AVAILABLE = "pagesAvailable";
	public static final String PROP_ITEMS_PER_PAGE = "itemsPerPage";
	public static final String PROP_ITEMS_AVAILABLE = "itemsAvailable";

		
}
