package com.talnetix.app.remoteui.common.event;

import java.util.EventListener;

/**
 * Listener for changes to the configuration of a TR.
 */
public interface ConfigChangeListener extends EventListener
{
	public void configChanged(ConfigChangeEvent e);
}
