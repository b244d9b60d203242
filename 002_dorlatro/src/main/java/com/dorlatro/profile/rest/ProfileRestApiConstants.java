/*
 * Holds the profile REST API's path templates, its absolute hrefs, and the property names the HAL
 * factories match when rebuilding objects.
 */
package com.dorlatro.profile.rest;

import com.dorlatro.rest.RestApiConstants;

public class ProfileRestApiConstants
extends RestApiConstants
{
	public static final String API_VERSION = "1";
	public static final String API_LATEST = "latest";
	public static final String PATH_CONTEXT = "/profile";
	public static final String PATH_BASE = "/rest/api"; 
	/**
	 * This yields "/rest/api/{v: 1|latest}", a JAX-RS template whose variable v accepts either "1"
	 * or "latest", so one route serves both the numbered and the latest API.
	 */
	public static final String PATH_API = PATH_BASE + "/{v: " + API_VERSION + "|" + API_LATEST + "}"; 
	public static final String PATH_API_VERSION = PATH_BASE + "/" + API_VERSION;
	public static final String PATH_API_LATEST = PATH_BASE + "/" + API_LATEST; 
	public static final String PATH_ADDRESS_TRANSFORMS = "address-transforms"; 
	/**
	 * The PATH_ forms are relative segments, some ending in an {id} template, unlike the HREF_
	 * forms below, which begin at /rest/api/1.
	 */
	public static final String PATH_ADDRESS_TRANSFORM = PATH_ADDRESS_TRANSFORMS + "/{id}"; 
	public static final String PATH_RECORDING_POLICIES = "recording-policies"; 
	public static final String PATH_RECORDING_POLICY = PATH_RECORDING_POLICIES + "/{id}"; 
	public static final String PATH_MONITORING_POLICIES = "monitoring-policies"; 
	public static final String PATH_MONITORING_POLICY = PATH_MONITORING_POLICIES + "/{id}"; 
	/**
	 * Adding the char '/' still builds a string because the left operand is a String; the result
	 * is "/rest/api/1/address-transforms". The hrefs always use version 1 and never latest.
	 */
	public static final String HREF_ADDRESS_TRANSFORMS = PATH_API_VERSION + '/' + PATH_ADDRESS_TRANSFORMS;
	public static final String HREF_RECORDING_POLICIES = PATH_API_VERSION + '/' + PATH_RECORDING_POLICIES;
	public static final String HREF_MONITORING_POLICIES = PATH_API_VERSION + '/' + PATH_MONITORING_POLICIES;

	/**
	 * These keys must equal the JSON property names exactly, since the factories match them with
	 * compareTo.
	 */
	public static final String PROP_ID                       = "id";
	public static final String PROP_VERSION                  = "version";
	public static final String PROP_ADDRESS_REGEX            = "addressRegex";
	public static final String PROP_DISPLAY_VALUE_FORMAT     = "displayValueFormat";
	public static final String PROP_PARTY_ID_REGEX           = "partyIdRegex";
	public static final String PROP_PRIORITY                 = "priority";
	public static final String PROP_RECORDING_ON_START       = "recordingOnStart";
	public static final String PROP_MONITORING_ON_START      = "monitoringOnStart";
	public static final String PROP_CONTROL_ALLOWED          = "controlAllowed";
	public static final String PROP_START_CODE               = "startCode";
	public static final String PROP_PAUSE_CODE               = "pauseCode";
	public static final String PROP_CEASE_CODE               = "ceaseCode";
	public static final String PROP_DISCARD_CODE             = "discardCode";
	public static final String PROP_ALLOW_CODE               = "allowCode";
	public static final String PROP_DISALLOW_CODE            = "disallowCode";
}
