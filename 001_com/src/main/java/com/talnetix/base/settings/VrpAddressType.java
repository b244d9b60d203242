package com.talnetix.base.settings;

import com.talnetix.app.common.property.Messages;

import java.io.Serializable;

/**
 * Addressing scheme of a VRP (MPT radio) service.
 * The code of each shared instance equals its index in the types array.
 */
public class VrpAddressType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Entries are message keys indexed by type, in the same order as the types array.
	 */
	public final static String names[] = {
		"VrpAddressType.MPT1327_1", //$NON-NLS-1$
		"VrpAddressType.MPT1343_2", //$NON-NLS-1$
	};

	public final static VrpAddressType types[] = {
		new VrpAddressType(0),
		new VrpAddressType(1),
	};

	public final static VrpAddressType MPT1327 = types[0];
	public final static VrpAddressType MPT1343 = types[1];

	private int type;

	private VrpAddressType(int type) {
		super();
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * Returns the shared instance with the given code, or null if no type has it.
	 */
	public static VrpAddressType lookup(int t) {
		for (int i = 0; i < types.length; i++) {
			if (types[i].type == t) {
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
		if (o instanceof VrpAddressType) {
			return ((VrpAddressType) o).type == this.type;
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
