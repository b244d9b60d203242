package com.talnetix.app.remoteui.common;

/**
 * Told by a TalnetixTree when the user disconnects a dialup TR from the tree's context menu:
 * once before the dialup connection is closed and once after.
 */
public interface TalnetixTreeListener
{
	public void handlePreTRDisconnect();

	public void handleTRDisconnect();
}
