package com.talnetix.app.remoteui.common.event;

import java.util.EventObject;

/**
 * Tells that the configuration of a TR was changed; the source is the object that changed it.
 */
public class ConfigChangeEvent extends EventObject
{
	public ConfigChangeEvent(Object source)
	{
		super(source);
	}
}
