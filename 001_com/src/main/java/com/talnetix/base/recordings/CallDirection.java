package com.talnetix.base.recordings;

import com.talnetix.app.common.property.Messages;

import java.io.Serializable;

/**
 * Direction of a recorded call. The codes are the ones stored in recordings, TRC headers and the
 * databases: 0 incoming, 1 outgoing, 2 internal, 3 unknown.
 * The code of each shared instance equals its index in the types array.
 */
public class CallDirection implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Entries are message keys indexed by type, in the same order as the types array.
	 */
	public final static String names[] = {
		"CallDirection.Incoming_1", //$NON-NLS-1$
		"CallDirection.Outgoing_2", //$NON-NLS-1$
		"CallDirection.Internal_3", //$NON-NLS-1$
		"CallDirection.Unknown_4", //$NON-NLS-1$
	};

	public final static CallDirection types[] = {
		new CallDirection(0),
		new CallDirection(1),
		new CallDirection(2),
		new CallDirection(3),
	};

	public final static CallDirection IN = types[0];
	public final static CallDirection OUT = types[1];
	public final static CallDirection INTERNAL = types[2];
	public final static CallDirection UNKNOWN = types[3];

	private int type;

	private CallDirection(int type) {
		super();
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * Returns the shared instance with the given code, or null if no type has it.
	 */
	public static CallDirection lookup(int t) {
		for (int i = 0; i < types.length; i++) {
			if (types[i].type == t) {
				return types[i];
			}
		}
		return null;
	}

	/**
	 * Matches against localized display text, so the result depends on the active messages.
	 * Returns null if no type matches.
	 */
	public static CallDirection lookup(String t) {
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
		if (o instanceof CallDirection) {
			return ((CallDirection) o).type == this.type;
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
