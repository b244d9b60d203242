package com.talnetix.base.settings;

import java.io.Serializable;

/**
 * Settings common to every recording channel: the channel ID, its type and a description. ISDN
 * and VoIP channels use this class directly; analog channels use AnalogChannelSettings.
 */
public class ChannelSettings implements Serializable {
	private static final long serialVersionUID = -476890684394955995L;

	// The channel ID, numbered from ChannelConfiguration.getStartChannel()
	private int id;

	// The channel type
	private ChannelType type;

	// Arbitrary textual description of the channel
	private String description;

	public ChannelSettings() {
		id = 0;
		type = ChannelType.ANALOG;
		description = null;
	}

	public ChannelSettings(ChannelSettings other) {
		id = other.id;
		type = other.type;
		description = other.description;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public ChannelType getType() {
		return type;
	}

	public void setType(ChannelType type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Long form, used for tool tips: ID, type and description.
	 */
	public String toStringL() {
		StringBuffer sb = new StringBuffer();
		sb.append(id);
		if (type != null) {
			sb.append(" - ");
			sb.append(type.toString());
		}
		if (description != null) {
			sb.append(" - ");
			sb.append(description);
		}
		return sb.toString();
	}

	/**
	 * Short form: the description, or the ID when there is none.
	 */
	@Override
	public String toString() {
		return (description != null) ? description : String.valueOf(id);
	}
}
