package com.talnetix.base.settings;

import com.talnetix.app.common.property.Messages;

import java.io.Serializable;

/**
 * Unit of an extension event period.
 * The code of each shared instance equals its index in the types array.
 */
public class ExtensionEventPeriodType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Entries are message keys indexed by type, in the same order as the types array.
	 */
	public final static String names[] = {
		"ExtensionEventPeriodType.Minutes_1", //$NON-NLS-1$
		"ExtensionEventPeriodType.Hours_2", //$NON-NLS-1$
		"ExtensionEventPeriodType.Days_3", //$NON-NLS-1$
	};

	public final static ExtensionEventPeriodType types[] = {
		new ExtensionEventPeriodType(0),
		new ExtensionEventPeriodType(1),
		new ExtensionEventPeriodType(2),
	};

	private int type;

	private ExtensionEventPeriodType(int type) {
		super();
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * Equality is by type alone, so a copy made by serialization equals the shared constant.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof ExtensionEventPeriodType) {
			return ((ExtensionEventPeriodType) o).type == this.type;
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
