package com.talnetix.app.bom;

import java.io.Serializable;

/**
 * Direction of the call an SMDR record describes. The names are the type strings the CDR parser
 * definitions map the call type field to (&lt;CallTypeString string=".." type=".."/&gt;), which
 * lookup(String) matches ignoring case; they are not translated.
 */
public class SmdrCallType implements Serializable {

	private static final long serialVersionUID = 1L;

	public final static String names[] = {
		"Incoming", //$NON-NLS-1$
		"Outgoing", //$NON-NLS-1$
	};

	public final static SmdrCallType types[] = {
		new SmdrCallType(0),
		new SmdrCallType(1),
	};

	public final static SmdrCallType INCOMING_CALL = types[0];
	public final static SmdrCallType OUTGOING_CALL = types[1];

	private int type;

	private SmdrCallType(int type) {
		super();
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * Returns the type whose name equals t ignoring case, or null if none does.
	 */
	public static SmdrCallType lookup(String t) {
		for (int i = 0; i < types.length; i++) {
			if (names[i].equalsIgnoreCase(t)) {
				return types[i];
			}
		}
		return null;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof SmdrCallType) {
			return ((SmdrCallType) o).type == this.type;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return type;
	}

	@Override
	public String toString() {
		return names[type];
	}
}
