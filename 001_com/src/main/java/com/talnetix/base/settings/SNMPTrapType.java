package com.talnetix.base.settings;

import com.talnetix.app.common.property.Messages;

import java.io.Serializable;

/**
 * Kind of SNMP notification sent to a trap host (trapsink, trap2sink, informsink).
 * The code of each shared instance equals its index in the types array.
 */
public class SNMPTrapType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Entries are message keys indexed by type, in the same order as the types array.
	 */
	public final static String names[] = {
		"SNMPTrapType.V1Trap_1", //$NON-NLS-1$
		"SNMPTrapType.V2Trap_2", //$NON-NLS-1$
		"SNMPTrapType.V2Inform_3", //$NON-NLS-1$
	};

	public final static SNMPTrapType types[] = {
		new SNMPTrapType(0),
		new SNMPTrapType(1),
		new SNMPTrapType(2),
	};

	public final static SNMPTrapType V1TRAP = types[0];
	public final static SNMPTrapType V2TRAP = types[1];
	public final static SNMPTrapType V2INFORM = types[2];

	private int type;

	private SNMPTrapType(int type) {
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
	public static SNMPTrapType lookup(String t) {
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
		if (o instanceof SNMPTrapType) {
			return ((SNMPTrapType) o).type == this.type;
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
