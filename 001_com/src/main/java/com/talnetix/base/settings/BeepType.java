package com.talnetix.base.settings;

import com.talnetix.app.common.property.Messages;

import java.io.Serializable;

/**
 * Level of the recording warning beep on an analog channel. The code is sent to the DSP board as it is.
 * The code of each shared instance equals its index in the types array.
 */
public class BeepType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Entries are message keys indexed by type, in the same order as the types array.
	 */
	public final static String names[] = {
		"BeepType.Off_1", //$NON-NLS-1$
		"BeepType.Low_2", //$NON-NLS-1$
		"BeepType.Medium_3", //$NON-NLS-1$
		"BeepType.High_4", //$NON-NLS-1$
	};

	public final static BeepType types[] = {
		new BeepType(0),
		new BeepType(1),
		new BeepType(2),
		new BeepType(3),
	};

	public final static BeepType OFF = types[0];
	public final static BeepType LOW = types[1];
	public final static BeepType MEDIUM = types[2];
	public final static BeepType HIGH = types[3];

	private int type;

	private BeepType(int type) {
		super();
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * Returns the shared instance with the given code, or null if no type has it.
	 */
	public static BeepType lookup(int t) {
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
	public static BeepType lookup(String t) {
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
		if (o instanceof BeepType) {
			return ((BeepType) o).type == this.type;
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
