/*
 * Builds ObjectNames under the com.dorlatro domain for three MBean types, each keyed by a
 * caller-given name; the three builders differ only in the type key.
 */
package com.dorlatro.jmx;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class JMXUtility
{
	public static final String DOMAIN = "com.dorlatro";

	public static ObjectName getServiceControlObjectName(String name)
	{
		// Yields e.g. "com.dorlatro:type=Service Control,name=X"; a name containing ',' or
		// '=' makes it invalid.
		String objectName = DOMAIN + ":" +
				"type=" + "Service Control," +
				"name=" + name;

		try {
		    return ObjectName.getInstance(objectName);
		} catch (MalformedObjectNameException | NullPointerException e) {
		    // A malformed name yields null rather than an exception, so callers must check the
		    // result before registering.
		    return null;
		}		
	}
	
	public static ObjectName getServiceContextControlObjectName(String name)
	{
		String objectName = DOMAIN + ":" +
				"type=" + "Service Context Control," +
				"name=" + name;

		try {
		    return ObjectName.getInstance(objectName);
		} catch (MalformedObjectNameException | NullPointerException e) {
		    return null;
		}		
	}

	/**
	 * Uses the same format as the other two builders; because only the type value differs, the
	 * three kinds can share one name without clashing.
	 */
	public static ObjectName getServiceConfigurationObjectName(String name)
	{
		String objectName = DOMAIN + ":" +
				"type=" + "Service Configuration," +
				"name=" + name;

		try {
		    return ObjectName.getInstance(objectName);
		} catch (MalformedObjectNameException | NullPointerException e) {
		    return null;
		}		
	}
}
