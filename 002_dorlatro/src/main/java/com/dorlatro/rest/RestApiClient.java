/*
 * Wraps one CXF WebClient, created for a base address, whose JSON provider uses a Jackson
 * ObjectMapper that can read and write HAL resources. withQuery adds query parameters to that
 * shared client, and close ends it.
 */
package com.dorlatro.rest;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;
import com.strategicgains.hyperexpress.domain.hal.HalResource;
import com.strategicgains.hyperexpress.serialization.jackson.HalResourceDeserializer;
import com.strategicgains.hyperexpress.serialization.jackson.HalResourceSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.cxf.jaxrs.client.WebClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestApiClient
{

	protected static Logger logger = LoggerFactory.getLogger(RestApiClient.class);

	protected ObjectMapper om;
	/**
	 * Replaced in withQuery by the client each query call returns.
	 */
	protected WebClient wc;

	/**
	 * Adds every map entry as a query parameter on wc; a null or empty map leaves the client
	 * untouched.
	 */
	protected void withQuery(Map<String,Object> queryParams)
	{
		if ((queryParams == null) || (queryParams.isEmpty() == true))
		{
			return;
		}
		Set<String> kSet = queryParams.keySet();
		for (String k : kSet)
		{
			Object v = queryParams.get(k);
			wc = wc.query(k, v);
			if (logger.isDebugEnabled())
			{
				logger.debug("With query: " + k + "=" + v);
			}
		}
	}

	public RestApiClient(String baseAddress)
	{
		// register the HAL serializer and deserializer with Jackson
		SimpleModule halModule = new SimpleModule();
		halModule.addSerializer(HalResource.class, new HalResourceSerializer());
		halModule.addDeserializer(HalResource.class, new HalResourceDeserializer());
		om = new ObjectMapper();
		om.registerModule(halModule);
		// Passing om through the JSON provider means HalResource request and response bodies go
		// through the registered HAL serializer and deserializer.
		List<Object> providers = new ArrayList<>();
		providers.add(new JacksonJsonProvider(om));
		wc = WebClient.create(baseAddress, providers);
		if (logger.isDebugEnabled())
		{
			logger.debug("REST client started for: " + baseAddress);
		}
	}
	
	/**
	 * Logs the base URI and then closes the client made by the constructor.
	 */
	public void close()
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("REST client done for: " + wc.getBaseURI().toString());
		}
		wc.close();
	}

}
