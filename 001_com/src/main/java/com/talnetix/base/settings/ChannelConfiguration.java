package com.talnetix.base.settings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The recording channels of the recorder. Channels are numbered from getStartChannel() in one
 * sequence: the analog channels first, then the ISDN channels, then the VoIP channels. EmbeddedDB
 * stores the three lists under separate keys.
 */
public class ChannelConfiguration implements Serializable {
	private static final long serialVersionUID = 3773065852165400928L;

	// ID of the first channel
	private static final int START_CHANNEL = 1;

	private List<AnalogChannelSettings> analogChannelSettings;

	// ChannelSettings of the ISDN channels
	private List isdnChannelSettings;

	// ChannelSettings of the VoIP channels
	private List voipChannelSettings;

	/**
	 * Starts with no channels; the telephony providers add the licensed ones.
	 */
	public ChannelConfiguration() {
		analogChannelSettings = new ArrayList<AnalogChannelSettings>();
		isdnChannelSettings = new ArrayList();
		voipChannelSettings = new ArrayList();
	}

	/**
	 * Copies the channel settings objects as well, so changes to the copy do not reach the other
	 * configuration.
	 */
	public ChannelConfiguration(ChannelConfiguration other) {
		analogChannelSettings = new ArrayList<AnalogChannelSettings>();
		Iterator<AnalogChannelSettings> aItr = other.analogChannelSettings.iterator();
		while (aItr.hasNext()) {
			analogChannelSettings.add(new AnalogChannelSettings(aItr.next()));
		}
		isdnChannelSettings = copyList(other.isdnChannelSettings);
		voipChannelSettings = copyList(other.voipChannelSettings);
	}

	private static List copyList(List list) {
		List copy = new ArrayList();
		Iterator itr = list.iterator();
		while (itr.hasNext()) {
			copy.add(new ChannelSettings((ChannelSettings)itr.next()));
		}
		return copy;
	}

	//==============================================================================
	// Channel lists
	//==============================================================================

	public List<AnalogChannelSettings> getAnalogChannelSettings() {
		return analogChannelSettings;
	}

	/**
	 * @throws IllegalArgumentException if the list is null or holds anything other than
	 * AnalogChannelSettings
	 */
	public void setAnalogChannelSettings(List<AnalogChannelSettings> list) {
		if (list == null) throw new IllegalArgumentException("Request does not specify analog channels");
		List<AnalogChannelSettings> newList = new ArrayList<AnalogChannelSettings>();
		Iterator itr = list.iterator();
		while (itr.hasNext()) {
			Object o = itr.next();
			if (!(o instanceof AnalogChannelSettings)) {
				throw new IllegalArgumentException("Invalid analog channel settings " + o);
			}
			newList.add((AnalogChannelSettings)o);
		}
		analogChannelSettings = newList;
	}

	public List getIsdnChannelSettings() {
		return isdnChannelSettings;
	}

	public void setIsdnChannelSettings(List list) {
		isdnChannelSettings = (list == null) ? new ArrayList() : new ArrayList(list);
	}

	public List getVoipChannelSettings() {
		return voipChannelSettings;
	}

	public void setVoipChannelSettings(List list) {
		voipChannelSettings = (list == null) ? new ArrayList() : new ArrayList(list);
	}

	//==============================================================================
	// Channel numbering
	//==============================================================================

	public int getStartChannel() {
		return START_CHANNEL;
	}

	public int getChannelCount() {
		return getAnalogChannelCount() + getIsdnChannelCount() + getVoipChannelCount();
	}

	public int getAnalogStartChannel() {
		return START_CHANNEL;
	}

	public int getAnalogChannelCount() {
		return analogChannelSettings.size();
	}

	public int getIsdnStartChannel() {
		return getAnalogStartChannel() + getAnalogChannelCount();
	}

	public int getIsdnChannelCount() {
		return isdnChannelSettings.size();
	}

	public int getVoipStartChannel() {
		return getIsdnStartChannel() + getIsdnChannelCount();
	}

	public int getVoipChannelCount() {
		return voipChannelSettings.size();
	}

	public boolean isAnalogChannel(int channelId) {
		return channelId >= getAnalogStartChannel()
			&& channelId < getAnalogStartChannel() + getAnalogChannelCount();
	}

	/**
	 * @param channelId the channel ID
	 * @return the settings of that channel, an AnalogChannelSettings for an analog channel, or
	 * null if no channel has this ID
	 */
	public ChannelSettings getChannelSettings(int channelId) {
		if (isAnalogChannel(channelId)) {
			return analogChannelSettings.get(channelId - getAnalogStartChannel());
		}
		int idx = channelId - getIsdnStartChannel();
		if (idx >= 0 && idx < getIsdnChannelCount()) {
			return (ChannelSettings)isdnChannelSettings.get(idx);
		}
		idx = channelId - getVoipStartChannel();
		if (idx >= 0 && idx < getVoipChannelCount()) {
			return (ChannelSettings)voipChannelSettings.get(idx);
		}
		return null;
	}


	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\nChannelConfiguration");
		sb.append("\nanalog channels = "); sb.append(getAnalogChannelCount());
		sb.append(" from "); sb.append(getAnalogStartChannel());
		sb.append("\nISDN channels = "); sb.append(getIsdnChannelCount());
		sb.append(" from "); sb.append(getIsdnStartChannel());
		sb.append("\nVoIP channels = "); sb.append(getVoipChannelCount());
		sb.append(" from "); sb.append(getVoipStartChannel());
		sb.append("\n");
		return sb.toString();
	}
}
