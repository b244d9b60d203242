package com.talnetix.app.remoteui.monitor;

/**
 * Told when the user clicks a channel on the single TR monitor panel to listen to it.
 */
public interface SingleTRPanelListener
{
	/**
	 * @param channel the channel clicked
	 * @param notAuthorized the user may not monitor the channel's extension
	 * @param notAccessible the channel cannot be monitored (its high-bandwidth encoding cannot be streamed
	 *        to a non-LAN profile)
	 */
	public void handleInteractiveMonitorSelection(int channel, boolean notAuthorized, boolean notAccessible);
}
