/*
 * Holds the path pieces and media type shared by the CFS REST code. The client joins
 * PATH_API_VERSION and PATH_CAPTURES, while PATH_API and PATH_CAPTURE carry JAX-RS template
 * variables.
 */
package com.dorlatro.cfs.rest;

public class CfsRestApiConstants
{
	public static final String APPLICATION_OCTET_STREAM	= "application/octet-stream";
	public static final String API_VERSION				= "1";
	public static final String API_LATEST				= "latest";

	public static final String TOKEN_CAPTURE_NAME		= "captureName";
	public static final String PATH_CONTEXT				= "/cfs";
	public static final String PATH_BASE				= "/rest/api";
	/**
	 * The template variable v matches only "1" or "latest".
	 */
	public static final String PATH_API					= PATH_BASE + "/{v: 1|latest}";
	public static final String PATH_API_VERSION			= PATH_BASE + "/" + API_VERSION;
	public static final String PATH_API_LATEST			= PATH_BASE + "/" + API_LATEST;
	public static final String PATH_CAPTURES			= "captures";
	public static final String PATH_CAPTURE				= "captures/{" + TOKEN_CAPTURE_NAME + "}";

	/**
	 * Evaluates to "/rest/api/1/captures".
	 */
	public static final String HREF_CAPTURES			= PATH_BASE + "/" + API_VERSION + "/" + PATH_CAPTURES;
}
