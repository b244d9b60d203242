/*
 * Keeps, for each TR in the array it is given, that TR's channel status array and channel
 * configuration, both indexed by TR position. setTRArray replaces the TR array and resets every
 * status and configuration slot to null, so each TR's configuration and status must be set again
 * before channel lookups return anything. Channel numbers are turned into status array indexes by
 * subtracting the configuration's start channel.
 */
package com.talnetix.app.remoteui.monitor;

import com.talnetix.app.bom.ChannelStatus;
import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.settings.ChannelConfiguration;

import java.util.Arrays;

public class InteractiveMonitorModel {

	// The list of TRs
	private TRProfile[] trs;

	// channels status for each TR, indexed by TR index
	private ChannelStatus[][] channelsStatus;

	// The channel configuration for each TR
	private ChannelConfiguration[] channelConfiguration;

	private int getChannelId(int tr, int channelIdx) {
		return channelConfiguration[tr].getStartChannel() + channelIdx;
	}

	/**
	 * Inverse of getChannelId. For example, channel 19 on a TR whose start channel is 17 maps to
	 * index 2.
	 */
	private int getChannelIdx(int tr, int channelId) {
		// TODO maybe add some cache
		return channelId - channelConfiguration[tr].getStartChannel();
	}

	public InteractiveMonitorModel(TRProfile[] trs) {
		setTRArray(trs);
	}

	public TRProfile[] getTRs() {
		return trs;
	}

	/**
	 * Discards any status and configuration held for the previous TRs, because both arrays are
	 * rebuilt to the new length.
	 */
	public void setTRArray(TRProfile[] trs) {
		this.trs = trs;
		// Only the outer dimension is sized here; each TR's inner array is the one later passed to
		// setChannelStatus.
		channelsStatus = new ChannelStatus[trs.length][];
		Arrays.fill(channelsStatus, null);
		channelConfiguration = new ChannelConfiguration[trs.length];
		Arrays.fill(channelConfiguration, null);
	}

	public void setChannelStatus(int tr, ChannelStatus[] status) {
		if (tr >= trs.length)
			return;
		channelsStatus[tr] = status;
	}

	public ChannelStatus[] getChannelsStatus(int tr) {
		if (tr >= trs.length)
			return null;
		return channelsStatus[tr];
	}

	public ChannelStatus getChannelStatus(int tr, int channel) {
		// Returns null until both the status array and the configuration have been set for this
		// TR, since the index mapping needs the start channel.
		if (tr >= trs.length || channelsStatus[tr] == null || channelConfiguration[tr] == null)
			return null;
		int channelIdx = getChannelIdx(tr, channel);
		// The channel must lie between the start channel and the end of this TR's status array, or
		// the array access throws.
		return channelsStatus[tr][channelIdx];
	}

	public void setChannelConfiguration(int tr, ChannelConfiguration cc) {
		if (tr >= trs.length)
			return;
		// TODO we should check if existing configuration (and status + panel !)
		// is valid
		channelConfiguration[tr] = cc;
	}

	public ChannelConfiguration getChannelConfiguration(int tr) {
		if (tr >= trs.length)
			return null;
		return channelConfiguration[tr];
	}

	public int getNumberOfTRs() {
		return trs.length;
	}

	public void handleCallStarted(int tr, int channel) {
		if (tr >= trs.length || channelsStatus[tr] == null ||
		    channelConfiguration[tr] == null)
			return;
		channelConfiguration[tr].getChannelSettings(channel);
		getChannelIdx(tr, channel);
	}

	public void handleCallEnded(int tr, int channel) {
		if (tr >= trs.length || channelsStatus[tr] == null ||
		    channelConfiguration[tr] == null)
			return;
		channelConfiguration[tr].getChannelSettings(channel);
		getChannelIdx(tr, channel);
	}

}
