package com.talnetix.base.settings;

import com.talnetix.app.common.property.Messages;

import java.io.Serializable;

/**
 * Kind of a recording channel.
 * The code of each shared instance equals its index in the types array.
 */
public class ChannelType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Entries are message keys indexed by type, in the same order as the types array.
	 */
	public final static String names[] = {
		"ChannelType.Analog_1", //$NON-NLS-1$
		"ChannelType.ISDN_2", //$NON-NLS-1$
		"ChannelType.SnifferVoIP_3", //$NON-NLS-1$
	};

	public final static ChannelType types[] = {
		new ChannelType(0),
		new ChannelType(1),
		new ChannelType(2),
	};

	public final static ChannelType ANALOG = types[0];
	public final static ChannelType ISDN = types[1];
	public final static ChannelType SNIFFER_VOIP = types[2];

	private int type;

	private ChannelType(int type) {
		super();
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * Equality is by type alone, so a copy made by serialization equals the shared constant.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof ChannelType) {
			return ((ChannelType) o).type == this.type;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return type;
	}

	@Override
	public String toString() {
		return Messages.getString(names[type]);
	}
}
