/*
 * HTTP client for the audit service's event collection, built on the CXF WebClient held in
 * RestApiClient. Each call resets that shared client, then sets path, media types and query, so no
 * state from the previous request carries over. getEvents fetches a page of events as HAL+JSON and
 * converts it with the event resource factory. createEvent posts one event as JSON or XML, and
 * when the server does not answer 201 it logs the event body instead of throwing.
 */
package com.dorlatro.audit.rest;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.strategicgains.hyperexpress.domain.Resource;
import com.strategicgains.hyperexpress.domain.hal.HalResource;
import com.dorlatro.audit.AuditEvent;
import com.dorlatro.audit.xml.AuditEventXmlUtility;
import com.dorlatro.rest.RestApiClient;
import com.dorlatro.search.Page;

import java.util.Map;
import java.util.Set;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.xml.bind.JAXBException;

import org.apache.cxf.jaxrs.client.WebClient;
import org.apache.cxf.transport.http.HTTPConduit;

public class AuditRestApiClient
extends RestApiClient
{
	private AuditEventHalResourceFactory auditEventResoureceFactory =
		new AuditEventHalResourceFactory();

	public AuditRestApiClient(String baseAddress)
	{
		super(baseAddress);
	}

	public Page<AuditEvent> getEvents(Map<String, Object> queryParams)
	{
		// Returns the client to its base address so path segments and query parameters from an
		// earlier call do not pile up.
		wc = wc.reset();

		HTTPConduit hc = WebClient.getConfig(wc).getHttpConduit();
		// 120000 ms gives the server two minutes to answer before the read times out.
		hc.getClient().setReceiveTimeout(120000L);

		wc = wc.path(AuditRestApiConstants.PATH_API_VERSION + "/events");
		wc = wc.accept("application/hal+json");

		if (logger.isDebugEnabled())
			logger.debug("REST client GET URI: " + wc.getCurrentURI().toString());

		// Each map entry becomes one query parameter; a null or empty map sends none. The debug
		// URI above is logged before these are added, so it does not show them.
		if (queryParams != null && !queryParams.isEmpty())
		{
			Set<String> kSet = queryParams.keySet();

			for (String k : kSet)
			{
				Object v = queryParams.get(k);
				wc = wc.query(k, v);

				if (logger.isDebugEnabled())
					logger.debug("With query: " + k + "=" + v);
			}
		}

		Response rsp = wc.get();

		if (rsp.getStatus() == Status.OK.getStatusCode())
		{
			// The body must be read before close, since a JAX-RS Response cannot be read once
			// closed.
			Resource hr = rsp.readEntity(HalResource.class);
			rsp.close();
			return auditEventResoureceFactory.getPage(hr);
		}

		rsp.close();
		// Any status other than 200 is raised to the caller, so a failed call is not taken for
		// no results.
		throw new WebApplicationException("Could not GET events", rsp.getStatus());
	}

	public void createEvent(AuditEvent ae)
	{
		this.createEvent(ae, false);
	}

	/**
	 * useXml only chooses the request content type; the client's configured providers write the
	 * body.
	 */
	public void createEvent(AuditEvent ae, boolean useXml)
	{
		wc = wc.reset();

		wc = wc.path(AuditRestApiConstants.PATH_API_VERSION + "/events");

		wc = wc.type(useXml ? MediaType.APPLICATION_XML
			: MediaType.APPLICATION_JSON);

		if (logger.isDebugEnabled())
			logger.debug("Audit REST client POST URI: "
				+ wc.getCurrentURI().toString());

		Response rsp = wc.post(ae);
		int status = rsp.getStatus();
		rsp.close();

		// A failed POST is only logged, and the caller gets no sign of it; the logged body is
		// written in the same format as the request.
		if (status != Status.CREATED.getStatusCode())
		{
			if (useXml)
			{
				try
				{
					logger.error("Could not POST event:\n"
						+ AuditEventXmlUtility.toXml(ae));
				}
				catch (JAXBException e)
				{
					logger.error("Unexpected", e);
				}
			}
			else
			{
				try
				{
					logger.error("Could not POST event:\n"
						+ om.writerWithDefaultPrettyPrinter()
						.writeValueAsString(ae));
				}
				catch (JsonProcessingException e)
				{
					logger.error("Unexpected", e);
				}
			}
		}
	}
}
