package com.talnetix.app.bom;

import java.io.Serializable;

/**
 * Fields of an SMDR (call detail) record. The names are the element names of the fields in the
 * CDR parser definitions (e.g. &lt;CallingNumber .../&gt;), which lookup(String) matches ignoring
 * case; they are not translated.
 */
public class SmdrAttributeType implements Serializable {

	private static final long serialVersionUID = 1L;

	public final static String names[] = {
		"CallingNumber", //$NON-NLS-1$
		"CalledNumber", //$NON-NLS-1$
		"CallType", //$NON-NLS-1$
		"dateAnswered", //$NON-NLS-1$
		"timeAnswered", //$NON-NLS-1$
		"durationAnswered", //$NON-NLS-1$
	};

	public final static SmdrAttributeType types[] = {
		new SmdrAttributeType(0),
		new SmdrAttributeType(1),
		new SmdrAttributeType(2),
		new SmdrAttributeType(3),
		new SmdrAttributeType(4),
		new SmdrAttributeType(5),
	};

	public final static SmdrAttributeType CALLING_NUMBER = types[0];
	public final static SmdrAttributeType CALLED_NUMBER = types[1];
	public final static SmdrAttributeType CALL_TYPE = types[2];
	public final static SmdrAttributeType DATE_ANSWERED = types[3];
	public final static SmdrAttributeType TIME_ANSWERED = types[4];
	public final static SmdrAttributeType DURATION_ANSWERED = types[5];

	private int type;

	private SmdrAttributeType(int type) {
		super();
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * Returns the shared instance equal to t, so it can be compared with ==; null if none.
	 */
	public static SmdrAttributeType lookup(SmdrAttributeType t) {
		for (int i = 0; i < types.length; i++) {
			if (types[i].equals(t)) {
				return types[i];
			}
		}
		return null;
	}

	/**
	 * Returns the type whose name equals t ignoring case, or null for the fields the recorder
	 * does not use (e.g. "Cost").
	 */
	public static SmdrAttributeType lookup(String t) {
		for (int i = 0; i < types.length; i++) {
			if (names[i].equalsIgnoreCase(t)) {
				return types[i];
			}
		}
		return null;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof SmdrAttributeType) {
			return ((SmdrAttributeType) o).type == this.type;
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
