package com.talnetix.base.settings;

import com.talnetix.app.common.property.Messages;

import java.io.Serializable;

/**
 * Record-on-demand mode of an extension. Codes 0 (DISALLOW) and 3 (ADD_NOTES_ONLY) are the modes without phone keys.
 * The code of each shared instance equals its index in the types array.
 */
public class RODModeType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Entries are message keys indexed by type, in the same order as the types array.
	 */
	public final static String names[] = {
		"RODModeType.Disallow_1", //$NON-NLS-1$
		"RODModeType.RecordByDefault_2", //$NON-NLS-1$
		"RODModeType.DoNotRecordByDefault_3", //$NON-NLS-1$
		"RODModeType.AddNotesOnly_4", //$NON-NLS-1$
		"RODModeType.RecordPartialCalls_5", //$NON-NLS-1$
	};

	public final static RODModeType types[] = {
		new RODModeType(0),
		new RODModeType(1),
		new RODModeType(2),
		new RODModeType(3),
		new RODModeType(4),
	};

	public final static RODModeType DISALLOW = types[0];
	public final static RODModeType RECORD_BY_DEFAULT = types[1];
	public final static RODModeType DO_NOT_RECORD_BY_DEFAULT = types[2];
	public final static RODModeType ADD_NOTES_ONLY = types[3];
	public final static RODModeType RECORD_PARTIAL_CALLS = types[4];

	private int type;

	private RODModeType(int type) {
		super();
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * Returns the shared instance equal to t, so a copy received over RMI can be compared with ==.
	 * Returns null if no type matches.
	 */
	public static RODModeType lookup(RODModeType t) {
		for (int i = 0; i < types.length; i++) {
			if (types[i].equals(t)) {
				return types[i];
			}
		}
		return null;
	}

	/**
	 * Matches against localized display text, so the result depends on the active messages.
	 * Returns null if no type matches.
	 */
	public static RODModeType lookup(String t) {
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
		if (o instanceof RODModeType) {
			return ((RODModeType) o).type == this.type;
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
