/*
 * Turns session metadata REST calls into typed results. Each method reuses the inherited web
 * client: it resets it, sets path and media type, sends the request, closes the response, and
 * passes the HAL body to one shared session metadata factory.
 */
package com.dorlatro.metadata.rest;

import com.strategicgains.hyperexpress.domain.Resource;
import com.strategicgains.hyperexpress.domain.hal.HalResource;
import com.dorlatro.metadata.SessionMetaData;
import com.dorlatro.rest.RestApiClient;
import com.dorlatro.search.Page;

import java.util.Map;

import javax.ws.rs.core.Response;

public class MetaDataRestApiClient
extends RestApiClient
{
	private SessionMetaDataHalResourceFactory metaDataResourceFactory = new SessionMetaDataHalResourceFactory();
	public MetaDataRestApiClient(String baseAddress) {
		super(baseAddress);
	}
	
	public Response options() {
		// Reset clears whatever the previous call left on the shared client, so paths from earlier
		// calls do not carry over.
		wc = wc.reset();
		wc = wc.path(MetaDataRestApiConstants.PATH_API_VERSION);
		return(wc.options());
	}

	public Page<SessionMetaData> getSessionMetaData(Map<String, Object> queryParams) {
		wc = wc.reset();
		wc = wc.path(MetaDataRestApiConstants.PATH_API_VERSION + "/" + MetaDataRestApiConstants.PATH_SESSIONS);
		wc = wc.accept("application/hal+json");
		if (logger.isDebugEnabled())
		{
			logger.debug("REST client GET URI: " + wc.getCurrentURI().toString());
		}
		withQuery(queryParams);
		Response rsp = wc.get();
		// Any status other than 200 gives an empty page instead of an exception.
		if (rsp.getStatus() != Response.Status.OK.getStatusCode())
		{
			rsp.close();
			return(new Page<SessionMetaData>());
		}
		// The response is also closed on the non-OK path above.
		Resource hr = rsp.readEntity(HalResource.class);
		rsp.close();
		return(metaDataResourceFactory.getPage(hr));
		
	}
	
	/**
	 * A positive id fills the "{sid}" template, e.g. 7 gives "/rest/api/1/sessions/7"; any status
	 * other than 200 returns null.
	 */
	public SessionMetaData getSessionMetaData(long sid) {
		if (sid <= 0)
		{
			throw(new IllegalArgumentException("Session ID must be > 0"));
		}
		wc = wc.reset();
		wc = wc.path(MetaDataRestApiConstants.PATH_API_VERSION + "/" + MetaDataRestApiConstants.PATH_SESSION,
				sid);
		wc = wc.accept("application/hal+json");
		if (logger.isDebugEnabled())
		{
			logger.debug("REST client GET URI: " + wc.getCurrentURI().toString());
		}
		Response rsp = wc.get();
		if (rsp.getStatus() != Response.Status.OK.getStatusCode())
		{
			rsp.close();
			return(null);
		}
		Resource hr = rsp.readEntity(HalResource.class);
		rsp.close();
		return(metaDataResourceFactory.getObject(hr));
		
	}

}
