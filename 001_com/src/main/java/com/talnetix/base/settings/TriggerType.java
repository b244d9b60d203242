package com.talnetix.base.settings;

import com.talnetix.app.common.property.Messages;

import java.io.Serializable;

/**
 * What starts a recording on an analog channel: nothing (OFF), voice activity at one of six levels, or a manual start. The code is sent to the DSP board as it is.
 * The code of each shared instance equals its index in the types array.
 */
public class TriggerType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Entries are message keys indexed by type, in the same order as the types array.
	 */
	public final static String names[] = {
		"TriggerType.Off_1", //$NON-NLS-1$
		"TriggerType.Vox1_2", //$NON-NLS-1$
		"TriggerType.Vox2_3", //$NON-NLS-1$
		"TriggerType.Vox3_4", //$NON-NLS-1$
		"TriggerType.Vox4_5", //$NON-NLS-1$
		"TriggerType.Vox5_6", //$NON-NLS-1$
		"TriggerType.Vox6_7", //$NON-NLS-1$
		"TriggerType.Manual_8", //$NON-NLS-1$
	};

	public final static TriggerType types[] = {
		new TriggerType(0),
		new TriggerType(1),
		new TriggerType(2),
		new TriggerType(3),
		new TriggerType(4),
		new TriggerType(5),
		new TriggerType(6),
		new TriggerType(7),
	};

	public final static TriggerType OFF = types[0];
	public final static TriggerType VOX_1 = types[1];
	public final static TriggerType VOX_2 = types[2];
	public final static TriggerType VOX_3 = types[3];
	public final static TriggerType VOX_4 = types[4];
	public final static TriggerType VOX_5 = types[5];
	public final static TriggerType VOX_6 = types[6];
	public final static TriggerType MANUAL = types[7];

	private int type;

	private TriggerType(int type) {
		super();
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * Returns the shared instance with the given code, or null if no type has it.
	 */
	public static TriggerType lookup(int t) {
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
	public static TriggerType lookup(String t) {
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
		if (o instanceof TriggerType) {
			return ((TriggerType) o).type == this.type;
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
