/*
 * Callback that receives channel statuses together with the active recordings list.
 */
package com.talnetix.app.remoteui.monitor;

import com.talnetix.app.bom.ChannelStatus;

import java.util.List;

public interface SingleTRCheckerListener
{
	void handleStatus(ChannelStatus [] status, List activeRecordings);
}
