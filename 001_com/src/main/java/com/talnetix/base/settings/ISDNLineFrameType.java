package com.talnetix.base.settings;

import com.talnetix.app.common.property.Messages;

import java.io.Serializable;

/**
 * Framing of an ISDN span: CRC4 and non-CRC4 for E1, ESF and D4 for T1.
 * The code of each shared instance equals its index in the types array.
 */
public class ISDNLineFrameType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Entries are message keys indexed by type, in the same order as the types array.
	 */
	public final static String names[] = {
		"ISDNLineFrameType.NonCRC4_1", //$NON-NLS-1$
		"ISDNLineFrameType.CRC4_2", //$NON-NLS-1$
		"ISDNLineFrameType.ESF_3", //$NON-NLS-1$
		"ISDNLineFrameType.D4_4", //$NON-NLS-1$
	};

	public final static ISDNLineFrameType types[] = {
		new ISDNLineFrameType(0),
		new ISDNLineFrameType(1),
		new ISDNLineFrameType(2),
		new ISDNLineFrameType(3),
	};

	public final static ISDNLineFrameType NON_CRC4 = types[0];
	public final static ISDNLineFrameType CRC4 = types[1];
	public final static ISDNLineFrameType ESF = types[2];
	public final static ISDNLineFrameType D4 = types[3];

	private int type;

	private ISDNLineFrameType(int type) {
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
	public static ISDNLineFrameType lookup(String t) {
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
		if (o instanceof ISDNLineFrameType) {
			return ((ISDNLineFrameType) o).type == this.type;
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
