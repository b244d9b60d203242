package com.talnetix.base.settings;

import com.talnetix.app.common.property.Messages;

import java.io.Serializable;

/**
 * Which recordings an archive run takes. The codes are the values used by the archive option lists in EmbedConstants.
 * The code of each shared instance equals its index in the types array.
 */
public class ArchiveCallsType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Entries are message keys indexed by type, in the same order as the types array.
	 */
	public final static String names[] = {
		"ArchiveCallsType.AllCalls_1", //$NON-NLS-1$
		"ArchiveCallsType.FoundCalls_2", //$NON-NLS-1$
		"ArchiveCallsType.UnarchivedCalls_3", //$NON-NLS-1$
		"ArchiveCallsType.TaggedCalls_4", //$NON-NLS-1$
	};

	public final static ArchiveCallsType types[] = {
		new ArchiveCallsType(0),
		new ArchiveCallsType(1),
		new ArchiveCallsType(2),
		new ArchiveCallsType(3),
	};

	public final static ArchiveCallsType ALL_CALLS = types[0];
	public final static ArchiveCallsType FOUND_CALLS = types[1];
	public final static ArchiveCallsType UNARCHIVED_CALLS = types[2];
	public final static ArchiveCallsType TAGGED_CALLS = types[3];

	private int type;

	private ArchiveCallsType(int type) {
		super();
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * Returns the shared instance with the given code, or null if no type has it.
	 */
	public static ArchiveCallsType lookup(int t) {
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
	public static ArchiveCallsType lookup(String t) {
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
		if (o instanceof ArchiveCallsType) {
			return ((ArchiveCallsType) o).type == this.type;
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
