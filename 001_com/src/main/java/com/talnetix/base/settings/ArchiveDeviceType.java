package com.talnetix.base.settings;

import com.talnetix.app.common.property.Messages;

import java.io.Serializable;

/**
 * Device an archive is written to or searched on. CD and USB come first, so an index into the basic device list (CD, USB) is also a valid code.
 * The code of each shared instance equals its index in the types array.
 */
public class ArchiveDeviceType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Entries are message keys indexed by type, in the same order as the types array.
	 */
	public final static String names[] = {
		"ArchiveDeviceType.CD_1", //$NON-NLS-1$
		"ArchiveDeviceType.USB_2", //$NON-NLS-1$
		"ArchiveDeviceType.NetworkShare_3", //$NON-NLS-1$
	};

	public final static ArchiveDeviceType types[] = {
		new ArchiveDeviceType(0),
		new ArchiveDeviceType(1),
		new ArchiveDeviceType(2),
	};

	public final static ArchiveDeviceType CD = types[0];
	public final static ArchiveDeviceType USB = types[1];
	public final static ArchiveDeviceType NETWORK_SHARE = types[2];

	private int type;

	private ArchiveDeviceType(int type) {
		super();
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * Returns the shared instance with the given code, or null if no type has it.
	 */
	public static ArchiveDeviceType lookup(int t) {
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
	public static ArchiveDeviceType lookup(String t) {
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
		if (o instanceof ArchiveDeviceType) {
			return ((ArchiveDeviceType) o).type == this.type;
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
