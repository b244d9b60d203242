package com.talnetix.base.settings;

import com.talnetix.app.common.property.Messages;

import java.io.Serializable;

/**
 * Kind of RTP stream: plain RTP, or RTP with the Hytera or Omnitronics header extension.
 * The code of each shared instance equals its index in the types array.
 */
public class RtpType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Entries are message keys indexed by type, in the same order as the types array.
	 */
	public final static String names[] = {
		"RtpType.Standard_1", //$NON-NLS-1$
		"RtpType.Hytera_2", //$NON-NLS-1$
		"RtpType.Omnitronics_3", //$NON-NLS-1$
	};

	public final static RtpType types[] = {
		new RtpType(0),
		new RtpType(1),
		new RtpType(2),
	};

	public final static RtpType HYTERA = types[1];
	public final static RtpType OMNITRONICS = types[2];

	private int type;

	private RtpType(int type) {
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
		if (o instanceof RtpType) {
			return ((RtpType) o).type == this.type;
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
