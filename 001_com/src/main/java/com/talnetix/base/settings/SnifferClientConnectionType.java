package com.talnetix.base.settings;

import com.talnetix.app.common.property.Messages;

import java.io.Serializable;

/**
 * How the VoIP packet collector is reached. The codes follow the order of getNames, which the UI relies on.
 * The code of each shared instance equals its index in the types array.
 */
public class SnifferClientConnectionType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Entries are message keys indexed by type, in the same order as the types array.
	 */
	public final static String names[] = {
		"SnifferClientConnectionType.Disabled_1", //$NON-NLS-1$
		"SnifferClientConnectionType.Embedded_2", //$NON-NLS-1$
		"SnifferClientConnectionType.TCP_3", //$NON-NLS-1$
		"SnifferClientConnectionType.UDP_4", //$NON-NLS-1$
	};

	public final static SnifferClientConnectionType types[] = {
		new SnifferClientConnectionType(0),
		new SnifferClientConnectionType(1),
		new SnifferClientConnectionType(2),
		new SnifferClientConnectionType(3),
	};

	public final static SnifferClientConnectionType DISABLED = types[0];
	public final static SnifferClientConnectionType EMBEDDED = types[1];
	public final static SnifferClientConnectionType TCP = types[2];
	public final static SnifferClientConnectionType UDP = types[3];

	private int type;

	private SnifferClientConnectionType(int type) {
		super();
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * Matches against localized display text, so the result depends on the active messages.
	 * Returns null if no type matches.
	 */
	public static SnifferClientConnectionType lookup(String t) {
		for (int i = 0; i < types.length; i++) {
			if (types[i].toString().equals(t)) {
				return types[i];
			}
		}
		return null;
	}

	/**
	 * Returns the localized display names, indexed by type.
	 */
	public static String[] getNames() {
		String[] displayNames = new String[types.length];
		for (int i = 0; i < types.length; i++) {
			displayNames[i] = types[i].toString();
		}
		return displayNames;
	}

	/**
	 * Equality is by type alone, so a copy made by serialization equals the shared constant.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof SnifferClientConnectionType) {
			return ((SnifferClientConnectionType) o).type == this.type;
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
