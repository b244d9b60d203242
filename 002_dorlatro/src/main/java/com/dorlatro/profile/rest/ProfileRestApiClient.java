/*
 * Fetches address transforms, recording policies and monitoring policies from the profile REST API
 * as HAL JSON and turns the responses into domain objects. Every method follows one path: reset
 * the inherited wc, set the resource path and Accept type, optionally log the URI, send a GET, and
 * on a 200 read a HalResource and hand it to the matching factory. Single-item lookups return null
 * on any other status, while list lookups return a new Page.
 */
package com.dorlatro.profile.rest;

import static com.dorlatro.profile.rest.ProfileRestApiConstants.HREF_ADDRESS_TRANSFORMS;
import static com.dorlatro.profile.rest.ProfileRestApiConstants.HREF_MONITORING_POLICIES;
import static com.dorlatro.profile.rest.ProfileRestApiConstants.HREF_RECORDING_POLICIES;

import com.strategicgains.hyperexpress.domain.Resource;
import com.strategicgains.hyperexpress.domain.hal.HalResource;
import com.dorlatro.profile.AddressTransform;
import com.dorlatro.profile.MonitoringPolicy;
import com.dorlatro.profile.RecordingPolicy;
import com.dorlatro.rest.RestApiClient;
import com.dorlatro.search.Page;

import java.util.Map;

import javax.ws.rs.core.Response;

public class ProfileRestApiClient
extends RestApiClient
{
	/**
	 * The three factories are created once per client and reused by every call for their type.
	 */
	private AddressTransformHalResourceFactory aorTransformResourceFactory =
		new AddressTransformHalResourceFactory();
	private RecordingPolicyHalResourceFactory recordingPolicyResourceFactory =
		new RecordingPolicyHalResourceFactory();
	private MonitoringPolicyHalResourceFactory monitoringPolicyResourceFactory =
		new MonitoringPolicyHalResourceFactory();

	public ProfileRestApiClient(String baseAddress) {
		super(baseAddress);
	}

	public AddressTransform getAddressTransform(long id) {
		// Each request starts with reset and stores the client returned by every builder call back
		// in wc, the one field that all methods of this class share.
		wc = wc.reset();
		// The id is appended as text, so id 5 gives the path /rest/api/1/address-transforms/5.
		wc = wc.path(HREF_ADDRESS_TRANSFORMS + "/" + id);
		wc = wc.accept("application/hal+json");
		if (logger.isDebugEnabled()) { logger.debug("REST client GET URI: " + wc.getCurrentURI().toString()); }
		Response rsp = wc.get();
		// Any status other than 200, such as 404 or 204, yields null, and the response is closed
		// on this path as well.
		if (rsp.getStatus() != Response.Status.OK.getStatusCode()) { rsp.close(); return null; }
		Resource hr = rsp.readEntity(HalResource.class);
		// The entity is read before close, because a closed JAX-RS Response can no longer be read.
		rsp.close();
		return aorTransformResourceFactory.getObject(hr);
	}
	
	public Page<AddressTransform> getAddressTransforms(Map<String, Object> queryParams) {
		wc = wc.reset();
		wc = wc.path(HREF_ADDRESS_TRANSFORMS);
		wc = wc.accept("application/hal+json");
		// The URI is logged before withQuery adds the parameters, so the debug line shows the path
		// without its query string.
		if (logger.isDebugEnabled()) { logger.debug("REST client GET URI: " + wc.getCurrentURI().toString()); }
		withQuery(queryParams);
		Response rsp = wc.get();
		// A failed list request returns a new default Page rather than null.
		if (rsp.getStatus() != Response.Status.OK.getStatusCode()) { rsp.close(); return new Page<AddressTransform>(); }
		Resource hr = rsp.readEntity(HalResource.class);
		rsp.close();
		return aorTransformResourceFactory.getPage(hr);
	}

	public RecordingPolicy getRecordingPolicy(long id) {
		wc = wc.reset();
		wc = wc.path(HREF_RECORDING_POLICIES + "/" + id);
		wc = wc.accept("application/hal+json");
		if (logger.isDebugEnabled()) { logger.debug("REST client GET URI: " + wc.getCurrentURI().toString()); }
		Response rsp = wc.get();
		if (rsp.getStatus() != Response.Status.OK.getStatusCode()) { rsp.close(); return null; }
		Resource hr = rsp.readEntity(HalResource.class);
		rsp.close();
		return recordingPolicyResourceFactory.getObject(hr);
	}
	
	public Page<RecordingPolicy> getRecordingPolicies(Map<String, Object> queryParams) {
		wc = wc.reset();
		wc = wc.path(HREF_RECORDING_POLICIES);
		wc = wc.accept("application/hal+json");
		if (logger.isDebugEnabled()) { logger.debug("REST client GET URI: " + wc.getCurrentURI().toString()); }
		withQuery(queryParams);
		Response rsp = wc.get();
		if (rsp.getStatus() != Response.Status.OK.getStatusCode()) { rsp.close(); return new Page<RecordingPolicy>(); }
		Resource hr = rsp.readEntity(HalResource.class);
		rsp.close();
		return recordingPolicyResourceFactory.getPage(hr);
	}

	public MonitoringPolicy getMonitoringPolicy(long id) {
		wc = wc.reset();
		wc = wc.path(HREF_MONITORING_POLICIES + "/" + id);
		wc = wc.accept("application/hal+json");
		if (logger.isDebugEnabled()) { logger.debug("REST client GET URI: " + wc.getCurrentURI().toString()); }
		Response rsp = wc.get();
		if (rsp.getStatus() != Response.Status.OK.getStatusCode()) { rsp.close(); return null; }
		Resource hr = rsp.readEntity(HalResource.class);
		rsp.close();
		return monitoringPolicyResourceFactory.getObject(hr);
	}
	
	public Page<MonitoringPolicy> getMonitoringPolicies(Map<String, Object> queryParams) {
		wc = wc.reset();
		wc = wc.path(HREF_MONITORING_POLICIES);
		wc = wc.accept("application/hal+json");
		if (logger.isDebugEnabled()) { logger.debug("REST client GET URI: " + wc.getCurrentURI().toString()); }
		withQuery(queryParams);
		Response rsp = wc.get();
		if (rsp.getStatus() != Response.Status.OK.getStatusCode()) { rsp.close(); return new Page<MonitoringPolicy>(); }
		Resource hr = rsp.readEntity(HalResource.class);
		rsp.close();
		return monitoringPolicyResourceFactory.getPage(hr);
	}

}
