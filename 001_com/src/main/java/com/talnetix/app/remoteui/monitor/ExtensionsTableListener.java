package com.talnetix.app.remoteui.monitor;

import com.talnetix.app.bom.Recording;

/**
 * Receives the recording for the row the user selected in the active extensions table.
 */
public interface ExtensionsTableListener
{
	/**
	 * Handles selection events
	 * 
	 * @param rec
	 */
	public void handleTableSelection(Recording rec);
}
