package com.talnetix.base.settings;

import com.talnetix.app.common.property.Messages;

import java.io.Serializable;

/**
 * Numbering plan of an ISDN span (dial plan and local dial plan).
 * The code of each shared instance equals its index in the types array.
 */
public class ISDNDialPlanType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Entries are message keys indexed by type, in the same order as the types array.
	 */
	public final static String names[] = {
		"ISDNDialPlanType.Unknown_1", //$NON-NLS-1$
		"ISDNDialPlanType.Private_2", //$NON-NLS-1$
		"ISDNDialPlanType.Local_3", //$NON-NLS-1$
		"ISDNDialPlanType.National_4", //$NON-NLS-1$
		"ISDNDialPlanType.International_5", //$NON-NLS-1$
	};

	public final static ISDNDialPlanType types[] = {
		new ISDNDialPlanType(0),
		new ISDNDialPlanType(1),
		new ISDNDialPlanType(2),
		new ISDNDialPlanType(3),
		new ISDNDialPlanType(4),
	};

	private int type;

	private ISDNDialPlanType(int type) {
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
	public static ISDNDialPlanType lookup(String t) {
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
		if (o instanceof ISDNDialPlanType) {
			return ((ISDNDialPlanType) o).type == this.type;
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
