package com.talnetix.base.settings;

import com.talnetix.app.common.property.Messages;

import java.io.Serializable;

/**
 * Switch protocol of an ISDN span.
 * The code of each shared instance equals its index in the types array.
 */
public class ISDNProtocolType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Entries are message keys indexed by type, in the same order as the types array.
	 */
	public final static String names[] = {
		"ISDNProtocolType.National1_1", //$NON-NLS-1$
		"ISDNProtocolType.National2_2", //$NON-NLS-1$
		"ISDNProtocolType.DMS100_3", //$NON-NLS-1$
		"ISDNProtocolType.Lucent5E_4", //$NON-NLS-1$
		"ISDNProtocolType.ATT4ESS_5", //$NON-NLS-1$
		"ISDNProtocolType.EuroE1_6", //$NON-NLS-1$
		"ISDNProtocolType.EuroT1_7", //$NON-NLS-1$
		"ISDNProtocolType.GR303EOC_8", //$NON-NLS-1$
		"ISDNProtocolType.GR303TMC_9", //$NON-NLS-1$
	};

	public final static ISDNProtocolType types[] = {
		new ISDNProtocolType(0),
		new ISDNProtocolType(1),
		new ISDNProtocolType(2),
		new ISDNProtocolType(3),
		new ISDNProtocolType(4),
		new ISDNProtocolType(5),
		new ISDNProtocolType(6),
		new ISDNProtocolType(7),
		new ISDNProtocolType(8),
	};

	public final static ISDNProtocolType NATIONAL_1 = types[0];
	public final static ISDNProtocolType NATIONAL_2 = types[1];
	public final static ISDNProtocolType DMS_100 = types[2];
	public final static ISDNProtocolType LUCENT_5E = types[3];
	public final static ISDNProtocolType ATT_4ESS = types[4];
	public final static ISDNProtocolType EURO_E1 = types[5];
	public final static ISDNProtocolType EURO_T1 = types[6];
	public final static ISDNProtocolType GR303_EOC = types[7];
	public final static ISDNProtocolType GR303_TMC = types[8];

	private int type;

	private ISDNProtocolType(int type) {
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
	public static ISDNProtocolType lookup(String t) {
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
		if (o instanceof ISDNProtocolType) {
			return ((ISDNProtocolType) o).type == this.type;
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
