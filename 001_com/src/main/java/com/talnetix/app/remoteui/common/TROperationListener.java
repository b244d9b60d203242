/*
 * Declares the operations run against one server profile; upgrade, shutdown and restart also take
 * the tree, which TROperationControl resets to its root node when they finish.
 */
package com.talnetix.app.remoteui.common;

import com.talnetix.app.remoteui.settings.TRProfile;

public interface TROperationListener 
{
	public void handleTRInfo (TRProfile node);
	public void handleTRArchive (TRProfile node);
	public void handleTRRebuildDB (TRProfile node);
	public void handleTRUpgradeSw (TRProfile node, TalnetixTree tree);
	public void handleTRLoadSettings (TRProfile node);
	public void handleTRSaveSettings (TRProfile node);
	public void handleTRShutdown (TRProfile node, TalnetixTree tree);
	public void handleTRRestart(TRProfile node, TalnetixTree tree);
}
